package midea.woop.all.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.MediaStoreStandIn;

/**
 * The host's part in the tests: the device's media store over a folder of video files that a test
 * makes, and what the device's decoders report for those files.
 */
public final class Host {

    private Host() {
    }

    public static void mediaStore(File folder) {
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get()
            .setFolder(folder);
    }

    /** A video file of that many bytes, last modified at that time, lasting that long. */
    public static File video(File folder, String name, int bytes, long modifiedMillis, int durationMillis)
        throws IOException {
        File file = new File(folder, name);
        // Creates the folder, so a test can name a subfolder that does not exist yet.
        file.getParentFile().mkdirs();
        // The bytes are zeros: only the size matters, since what the decoders report comes from
        // the shadows below.
        Files.write(file.toPath(), new byte[bytes]);
        file.setLastModified(modifiedMillis);
        // Registered for both readers: the metadata retriever by absolute path, and the media
        // player by file uri.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
            MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMillis));
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
            new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        return file;
    }

    /** Runs the main looper until the condition holds, while other threads (Volley, AsyncTask) work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most ten seconds; after that the test fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads time to post their results to the looper.
            Thread.sleep(10);
        }
    }
}
