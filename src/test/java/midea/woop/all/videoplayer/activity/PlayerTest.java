package midea.woop.all.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import midea.woop.all.videoplayer.Host;
import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.player.VideoPlayer;
import midea.woop.all.videoplayer.service.DummyNotification;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File folder;

    @Before
    public void videos() throws Exception {
        Host.mediaStore(tmp.getRoot());
        folder = new File(tmp.getRoot(), "Movies");
        long now = System.currentTimeMillis();
        Host.video(folder, "first.mp4", 30000, now - 1000, 10000);
        Host.video(folder, "second.mp4", 30000, now - 2000, 20000);
        Host.video(folder, "third.mp4", 30000, now - 3000, 30000);
    }

    /** The player screen, once the host has given the player its surface. */
    private static ActivityController<MainActivity> play(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TextureView surface = controller.get().findViewById(R.id.textureview);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String title(MainActivity player) {
        return ((TextView) player.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static Intent tapInGrid(int position) throws Exception {
        ActivityController<VideosGridView> grid = Robolectric.buildActivity(VideosGridView.class,
            new Intent().putExtra("name", "Movies")).setup();
        GridView gridView = grid.get().findViewById(R.id.galleryGridView);
        Host.waitFor(() -> gridView.getAdapter() != null);
        gridView.getAdapter().getView(position, null, gridView).findViewById(position).performClick();
        Intent play = shadowOf(grid.get()).getNextStartedActivity();
        grid.pause().stop().destroy();
        return play;
    }

    @Test
    public void playsTheTappedVideoAndStepsThroughItsFolder() throws Exception {
        MainActivity activity = play(tapInGrid(1)).get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        assertTrue(player.isMediaPlaying());
        assertEquals(20000, player.getDuration());
        assertEquals("second.mp4", title(activity));

        player.findViewById(R.id.play_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isMediaPlaying());
        assertEquals(30000, player.getDuration());
        assertEquals("third.mp4", title(activity));
        assertEquals(View.GONE, player.findViewById(R.id.play_next).getVisibility());

        player.findViewById(R.id.play_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20000, player.getDuration());
        assertEquals("second.mp4", title(activity));
    }

    @Test
    public void opensAVideoThatAnotherAppAsksToView() {
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data LIKE ?", new String[]{"%third.mp4"}, null);
        row.moveToFirst();
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
            .queryIntentActivities(view, 0).get(0).activityInfo.name);

        MainActivity activity = play(view).get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        assertTrue(player.isMediaPlaying());
        assertEquals(30000, player.getDuration());
        assertEquals("third.mp4", title(activity));
    }

    @Test
    public void floatsInPictureInPictureAndPlaysAudioOnly() throws Exception {
        ActivityController<MainActivity> controller = play(tapInGrid(0));
        MainActivity activity = controller.get();
        VideoPlayer player = activity.findViewById(R.id.video_player);

        player.findViewById(R.id.video_float).performClick();
        assertTrue(activity.isInPictureInPictureMode());
        // The host's part: the system pauses the screen and reports the mode
        controller.pause();
        activity.onPictureInPictureModeChanged(true, new Configuration());
        assertTrue(player.isMediaPlaying());

        // DummyNotification runs in the foreground while both the screen and the float are on
        ServiceController<DummyNotification> notification = Robolectric.buildService(DummyNotification.class).create();
        Intent started;
        while ((started = shadowOf(activity).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(DummyNotification.class.getName())) {
                notification.withIntent(started).startCommand(0, 1);
            }
        }
        assertEquals(R.layout.dummy_notification_bar,
            shadowOf(notification.get()).getLastForegroundNotification().contentView.getLayoutId());
        assertFalse(shadowOf(notification.get()).isForegroundStopped());

        activity.onPictureInPictureModeChanged(false, new Configuration());
        controller.resume();
        started = shadowOf(activity).getNextStartedService();
        assertEquals("action.floatstopforeground", started.getAction());
        notification.withIntent(started).startCommand(0, 2);
        assertTrue(shadowOf(notification.get()).isForegroundStopped());

        player.findViewById(R.id.audio_only).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause().stop();
        assertTrue(player.isMediaPlaying());
    }

    @Test
    public void controlsLockRotationAndTogglePlayback() throws Exception {
        ActivityController<MainActivity> controller = play(tapInGrid(0));
        MainActivity activity = controller.get();
        VideoPlayer player = activity.findViewById(R.id.video_player);

        player.findViewById(R.id.screen_rotn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        player.findViewById(R.id.screen_rotn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        player.findViewById(R.id.play_pause).performClick();
        assertFalse(player.isMediaPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(player.isMediaPlaying());

        // Leaving the screen pauses the video
        controller.pause();
        assertFalse(player.isMediaPlaying());
    }

    @Test
    public void aFileThatCannotBeOpenedShowsTheErrorAndCloses() throws Exception {
        File missing = new File(folder, "missing.mp4");
        // The host's decoder cannot open a file that is not there
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
            Uri.fromFile(missing)), new IOException("setDataSource failed."));
        MainActivity activity = play(new Intent().putExtra("path", missing.getAbsolutePath())).get();
        assertEquals("setDataSource failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
