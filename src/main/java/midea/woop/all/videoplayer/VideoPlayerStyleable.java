package midea.woop.all.videoplayer;

/**
 * The attributes VideoPlayer reads from its layout, by index (see res/values/attrs.xml).
 */
public final class VideoPlayerStyleable {

    public static final int[] VideoPlayer = R.styleable.VideoPlayer;
}
