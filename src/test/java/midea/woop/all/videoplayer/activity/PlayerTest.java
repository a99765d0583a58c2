/*
 * Drives the video player screen under Robolectric against a temporary media store holding three
 * videos in one folder. Most tests open the folder grid, click a row to capture the intent it
 * would start, and build the player activity from that intent. They then fire the player's surface
 * callback by hand, and assert on playback only after that callback has run. Checks go through the
 * player view's own controls and the activity's orientation, window, toasts and started services.
 * The main looper is idled or advanced after each action so that work posted on it has run before
 * the assertion.
 */
package midea.woop.all.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.Toolbar;
import java.time.Duration;
import org.robolectric.shadows.ShadowLooper;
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

    /**
     * A fresh root per test for the media store and the video files, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Movies folder under the root; the grid is opened by that name, and one test builds plain
     * paths into it.
     */
    private File folder;

    /**
     * Runs before each test. The videos are dated 1, 2 and 3 seconds before now, and the grid
     * lists them as first, second and third at positions 0, 1 and 2. The last argument is the
     * length in milliseconds that getDuration later reports: 10, 20 and 30 seconds.
     */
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
        // setup() takes the activity through create, start and resume before the surface is handed
        // over.
        return withSurface(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /**
     * Kept apart from play so a test can run lifecycle steps on the controller before the surface
     * arrives, as the loading test does with pause and resume.
     */
    private static ActivityController<MainActivity> withSurface(ActivityController<MainActivity> controller) {
        giveSurface(controller.get().findViewById(R.id.video_player));
        return controller;
    }

    /**
     * Calls the listener the player set on its texture view directly, with a 1080 by 1920 size
     * that the swipe test's pixel arithmetic relies on. It then idles the main looper, so anything
     * the player posts in response has run when this returns.
     */
    private static void giveSurface(VideoPlayer player) {
        TextureView surface = player.findViewById(R.id.textureview);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title is read from the toolbar_title text view rather than from the activity title.
     */
    private static String title(MainActivity player) {
        return ((TextView) player.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Opens the grid on Movies, clicks the row at the given position and returns the activity
     * intent that click started, without running it. The grid is then taken through pause, stop
     * and destroy, so only the player screen stays alive.
     */
    private static Intent tapInGrid(int position) throws Exception {
        ActivityController<VideosGridView> grid = Robolectric.buildActivity(VideosGridView.class,
            new Intent().putExtra("name", "Movies")).setup();
        GridView gridView = grid.get().findViewById(R.id.galleryGridView);
        // getAdapter is null until the folder has been loaded, so building a row any earlier would
        // fail.
        Host.waitFor(() -> gridView.getAdapter() != null);
        // Inside a row the clickable child carries the row's position as its view id, so
        // findViewById(position) reaches it.
        gridView.getAdapter().getView(position, null, gridView).findViewById(position).performClick();
        // Robolectric records started activities instead of launching them; the next one recorded
        // is the player intent.
        Intent play = shadowOf(grid.get()).getNextStartedActivity();
        grid.pause().stop().destroy();
        return play;
    }

    @Test
    public void playsTheTappedVideoAndStepsThroughItsFolder() throws Exception {
        // Position 1 is second.mp4, the middle of the three.
        MainActivity activity = play(tapInGrid(1)).get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        assertTrue(player.isMediaPlaying());
        assertEquals(20000, player.getDuration());
        assertEquals("second.mp4", title(activity));

        // Next steps forward in the folder's order, to third.mp4.
        player.findViewById(R.id.play_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isMediaPlaying());
        assertEquals(30000, player.getDuration());
        assertEquals("third.mp4", title(activity));
        // third.mp4 is the last of the three, so there is nothing next and the button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.play_next).getVisibility());

        player.findViewById(R.id.play_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20000, player.getDuration());
        assertEquals("second.mp4", title(activity));

        // A source given as a plain path plays too
        Uri path = Uri.parse(new File(folder, "first.mp4").getPath());
        // The shadow media player needs media info registered for a data source before it can
        // prepare it. The plain path therefore gets its own entry: 10000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        player.resetPlayer();
        player.setSource(path);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isMediaPlaying());
        assertEquals(10000, player.getDuration());
    }

    @Test
    public void aPlayerLaidOutWithASourceAndALoadingStylePlaysItWithCaptionsAtTheirSize() {
        // The activity starts on first.mp4 through the path extra, but the view built below is a
        // separate player with its own source.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
            new Intent().putExtra("path", new File(folder, "first.mp4").getPath())).setup().get();
        // vp_source is a file URI for second.mp4 and vp_loadingStyle is 0; they reach the
        // constructor the way layout XML attributes would.
        AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.vp_source, Uri.fromFile(new File(folder, "second.mp4")).toString())
            .addAttribute(R.attr.vp_loadingStyle, "0").build();
        // A view built directly gets no onFinishInflate call from an inflater, so the anonymous
        // subclass makes that call in its initializer.
        VideoPlayer player = new VideoPlayer(activity, attrs) {{ onFinishInflate(); }};
        giveSurface(player);
        // 20 seconds is second.mp4, so the player took the source attribute and not the activity's
        // path.
        assertTrue(player.isMediaPlaying());
        assertEquals(20000, player.getDuration());
        // Both sides are in pixels: the subtitle box's text size must equal the subtitle_size
        // dimension exactly.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.subtitle_size),
            ((TextView) player.findViewById(R.id.subs_box)).getTextSize(), 0);
    }

    @Test
    public void opensAVideoThatAnotherAppAsksToView() {
        // Finds the media store row whose _data ends in third.mp4 and builds its content URI by
        // id, the form another app sends.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data LIKE ?", new String[]{"%third.mp4"}, null);
        row.moveToFirst();
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        // The first activity that resolves a VIEW of video/mp4 at that URI must be MainActivity,
        // so the manifest's filter is checked as well.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
            .queryIntentActivities(view, 0).get(0).activityInfo.name);

        MainActivity activity = play(view).get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        assertTrue(player.isMediaPlaying());
        assertEquals(30000, player.getDuration());
        assertEquals("third.mp4", title(activity));
    }

    /** A new DummyNotification, as the device starts one, given the commands the screen sent. */
    private static ServiceController<DummyNotification> startCommands(MainActivity activity) {
        ServiceController<DummyNotification> notification = Robolectric.buildService(DummyNotification.class).create();
        Intent started;
        // Reading empties the queue, so a later call sees only intents sent after this one.
        while ((started = shadowOf(activity).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(DummyNotification.class.getName())) {
                notification.withIntent(started).startCommand(0, 1);
            }
        }
        return notification;
    }

    @Test
    public void floatsInPictureInPictureAndPlaysAudioOnly() throws Exception {
        // Position 0 is first.mp4.
        ActivityController<MainActivity> controller = play(tapInGrid(0));
        MainActivity activity = controller.get();
        VideoPlayer player = activity.findViewById(R.id.video_player);

        player.findViewById(R.id.video_float).performClick();
        assertTrue(activity.isInPictureInPictureMode());
        // The host's part: the system pauses the screen and reports the mode
        controller.pause();
        activity.onPictureInPictureModeChanged(true, new Configuration());
        // Unlike an ordinary pause, which stops playback in the loading test, a pause while
        // floating keeps the video going.
        assertTrue(player.isMediaPlaying());

        // DummyNotification runs in the foreground while both the screen and the float are on
        ServiceController<DummyNotification> notification = startCommands(activity);
        // The foreground notification uses the dummy_notification_bar layout, and foreground has
        // not been stopped.
        assertEquals(R.layout.dummy_notification_bar,
            shadowOf(notification.get()).getLastForegroundNotification().contentView.getLayoutId());
        assertFalse(shadowOf(notification.get()).isForegroundStopped());

        // Leaving the float and resuming makes the screen send floatstopforeground, which is
        // handed to the same instance as start id 2.
        activity.onPictureInPictureModeChanged(false, new Configuration());
        controller.resume();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals("action.floatstopforeground", started.getAction());
        notification.withIntent(started).startCommand(0, 2);
        assertTrue(shadowOf(notification.get()).isForegroundStopped());

        // That instance stopped itself; floating again, a new one shows the notification
        player.findViewById(R.id.video_float).performClick();
        controller.pause();
        activity.onPictureInPictureModeChanged(true, new Configuration());
        notification = startCommands(activity);
        assertEquals(R.layout.dummy_notification_bar,
            shadowOf(notification.get()).getLastForegroundNotification().contentView.getLayoutId());
        activity.onPictureInPictureModeChanged(false, new Configuration());
        controller.resume();

        // Audio only sends the task to the back, and even after pause and stop the video keeps
        // playing.
        player.findViewById(R.id.audio_only).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause().stop();
        assertTrue(player.isMediaPlaying());
    }

    @Test
    public void controlsLockRotationAndTogglePlayback() throws Exception {
        // Left and come back to while the video still loads, the screen plays it (the host's
        // player, as a device's, fails when it is paused before it is prepared)
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) ->
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The create listener applies to each media player created after it is set, including the
        // one this screen makes. pause and resume run before withSurface, so the pause falls while
        // the video is still loading.
        ActivityController<MainActivity> controller =
            withSurface(Robolectric.buildActivity(MainActivity.class, tapInGrid(0)).setup().pause().resume());
        MainActivity activity = controller.get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        assertTrue(player.isMediaPlaying());

        // The rotation button toggles between a locked orientation and following the sensor.
        player.findViewById(R.id.screen_rotn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        player.findViewById(R.id.screen_rotn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // play_pause toggles playback both ways.
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(player.isMediaPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(player.isMediaPlaying());

        // Leaving the screen pauses the video
        controller.pause();
        assertFalse(player.isMediaPlaying());
        // Closed, the player is released and answers that nothing plays
        controller.stop().destroy();
        assertFalse(player.isMediaPlaying());
        // -1 is what getDuration answers once the player has been released.
        assertEquals(-1, player.getDuration());
    }

    @Test
    public void aFileThatCannotBeOpenedShowsTheErrorAndCloses() throws Exception {
        // The file is never created.
        File missing = new File(folder, "missing.mp4");
        // The host's decoder cannot open a file that is not there
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
            Uri.fromFile(missing)), new IOException("setDataSource failed."));
        // The path extra holds an absolute path. The open error's message is shown as a toast, and
        // the screen finishes.
        MainActivity activity = play(new Intent().putExtra("path", missing.getAbsolutePath())).get();
        assertEquals("setDataSource failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void repeatNightModeAspectSidesAndTheDurationLabel() throws Exception {
        // first.mp4, which is 10 seconds long.
        MainActivity activity = play(tapInGrid(0)).get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        TextView duration = player.findViewById(R.id.duration);
        // After one second the label shows the whole length, 00:10. A tap switches it to a
        // minus-signed time, which after another second is under ten seconds.
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals("00:10", duration.getText().toString());
        duration.performClick();
        looper.idleFor(Duration.ofMillis(1000));
        assertTrue(duration.getText().toString().startsWith("-00:0"));

        // Repeat starts the video again when it ends; without it the video stops there
        player.findViewById(R.id.repeat).performClick();
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        // About 2 of the 10 seconds have played, so 10 more seconds pass the end; with repeat on,
        // the video is playing again.
        looper.idleFor(Duration.ofSeconds(10));
        assertTrue(player.isMediaPlaying());
        player.findViewById(R.id.repeat).performClick();
        // With repeat off, 11 seconds is longer than the whole video, so its end is reached
        // wherever it was, and playback stops.
        looper.idleFor(Duration.ofSeconds(11));
        assertFalse(player.isMediaPlaying());

        View night = player.findViewById(R.id.night_view);
        // The night toggler shows and hides an overlay view.
        player.findViewById(R.id.night_mode_toggler).performClick();
        assertEquals(View.VISIBLE, night.getVisibility());
        player.findViewById(R.id.night_mode_toggler).performClick();
        assertEquals(View.GONE, night.getVisibility());

        TextView label = player.findViewById(R.id.position_textview);
        // Each tap moves to the next ratio, named in the position label; after the four ratios it
        // returns to Default.
        String[] modes = {" 16 : 9 ", " 18 : 9 ", " 19 : 9 ", " 5 : 3 ", "Default"};
        for (String mode : modes) {
            player.findViewById(R.id.aspect_ratio).performClick();
            assertEquals(mode, label.getText().toString());
        }

        View buttons = player.findViewById(R.id.linear_layout);
        // The align switch moves the button column to the parent's left edge through a rule on its
        // layout params.
        player.findViewById(R.id.align_switch).performClick();
        assertEquals(RelativeLayout.TRUE,
            ((RelativeLayout.LayoutParams) buttons.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));

        // The toolbar's navigation button is one of its ImageButton children; clicking each of
        // them finishes the screen.
        Toolbar toolbar = player.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipesSeekAndSetTheVolumeAndBrightness() throws Exception {
        // Position 2 is third.mp4, 30 seconds long, so a 10 second seek stays inside it.
        MainActivity activity = play(tapInGrid(2)).get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        // The touch layer is the player's third child, found by index.
        View touch = player.getChildAt(2);

        // Across the upper half: a full width would be 120 s, so 90 of 1080 px is 10 s
        int position = player.getCurrentPosition();
        // The first move of 150 px starts the gesture, and the 10 seconds expected match only the
        // 90 px from 250 to 340: 90 / 1080 × 120 s = 10 s.
        swipe(touch, 100, 400, 250, 400, 340, 400);
        assertTrue(player.isMediaPlaying());
        // The 50 ms tolerance allows for playback moving on during the swipe.
        assertEquals(position + 10000, player.getCurrentPosition(), 50);

        // Up the right half: half the height (960 px) would be the whole volume range
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // After 150 px up, only the next 320 px, from 1350 to 1030, enter the expected change.
        // With a maximum of 15, that would be 15 × 320 / 960 = 5 steps.
        swipe(touch, 800, 1500, 800, 1350, 800, 1030);
        int expected = before + (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 320 / 960f);
        assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The position label shows the new level through the volume string.
        assertEquals(activity.getString(R.string.volume, expected),
            ((TextView) player.findViewById(R.id.position_textview)).getText().toString());

        // Up the left half: 16 brightness levels over half the height
        swipe(touch, 200, 1500, 200, 1350, 200, 1050);
        assertEquals(5 / 16f, activity.getWindow().getAttributes().screenBrightness, 0.001);

        // Small moves that choose no axis do not seek
        player.pausePlayback();
        position = player.getCurrentPosition();
        // 18 points with y fixed at 400 and x alternating between 100 and 160: 17 moves of 60 px,
        // left and right.
        float[] jitter = new float[36];
        for (int i = 0; i < jitter.length; i += 2) {
            jitter[i] = i % 4 == 0 ? 100 : 160;
            jitter[i + 1] = 400;
        }
        swipe(touch, jitter);
        assertEquals(position, player.getCurrentPosition());

        // A press held still for longer than a tap does not lock the rotation
        int orientation = activity.getRequestedOrientation();
        // The down and up are 200 ms apart in their event times, and the thread also sleeps that
        // long between them.
        long start = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 500, 500, 0));
        Thread.sleep(200);
        touch.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, 500, 500, 0));
        assertEquals(orientation, activity.getRequestedOrientation());
    }

    /**
     * Takes x, y pairs: the first is sent as a down, each later pair as a move stamped 50 ms per
     * array index after the start, and the last pair again as an up at 500 ms. At least one pair
     * is needed. The main looper is idled afterwards so posted work runs.
     */
    private static void swipe(View view, float... points) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50, MotionEvent.ACTION_MOVE,
                points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_UP,
            points[points.length - 2], points[points.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
