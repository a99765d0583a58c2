package midea.woop.all.videoplayer;

public class AppConstants {

    // An app's store page is this address followed by its package name
    public static final String storePage = "https://play.google.com/store/apps/details?id=";

    /**
     * The text shared from the app: its name, then its own store page.
     */
    public static final String shareText = "Video Player\n" + storePage + "midea.woop.all.videoplayer";
}
