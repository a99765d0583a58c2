/*
 * Tests two services. A foreground watcher swaps between notification layouts and, when the media
 * store reports a new video, starts the floating bubble service with an action that depends on the
 * folder the video is in. The bubble service adds an overlay view to the window manager. Bubble
 * tests take that view back from Robolectric's window manager shadow and drive it with raw touch
 * events: opening its gallery, handing a video to the player and returning, dragging, hiding and
 * stopping after a long idle.
 */
package midea.woop.all.videoplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import midea.woop.all.videoplayer.Host;
import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.activity.MainActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder whose videos the bubble's gallery lists.
     */
    private File whatsApp;
    private File camera;
    private long now;

    @Before
    public void videos() throws Exception {
        Host.mediaStore(tmp.getRoot());
        whatsApp = new File(tmp.getRoot(), "WhatsApp/Media/WhatsApp Video");
        camera = new File(tmp.getRoot(), "DCIM/Camera");
        now = System.currentTimeMillis();
        Host.video(whatsApp, "older.mp4", 30000, now - 600000, 1000);
        Host.video(whatsApp, "recent.mp4", 30000, now - 150000, 1000);
        Host.video(camera, "own.mp4", 30000, now - 900000, 1000);
    }

    /**
     * Creates the bubble service and starts it once with osmfloatstart as start id 1.
     */
    private static ServiceController<OsmFloatViewService> bubble() {
        return Robolectric.buildService(OsmFloatViewService.class, new Intent("action.osmfloatstart"))
            .create().startCommand(0, 1);
    }

    /**
     * The bubble's root is taken to be the last view added to the window manager.
     */
    private static View bubbleView(OsmFloatViewService service) {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }

    /**
     * Down time is 0 and x is fixed at 10, so only the vertical position and the action vary.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void watcherShowsItsNotificationAndStartsTheBubbleForNewVideos() throws Exception {
        // Started for the foreground, it shows its plain layout.
        ServiceController<OsmFloatNotification> watcher = Robolectric.buildService(OsmFloatNotification.class,
            new Intent("action.osmstartforeground")).create().startCommand(0, 1);
        Notification shown = shadowOf(watcher.get()).getLastForegroundNotification();
        assertEquals(R.layout.osm_float_notification, shown.contentView.getLayoutId());
        // Showing the note swaps in a content layout and an expanded big view; hiding it restores
        // the plain layout.
        watcher.withIntent(new Intent("action.osmshownote")).startCommand(0, 2);
        shown = shadowOf(watcher.get()).getLastForegroundNotification();
        assertEquals(R.layout.osm_float_note_content, shown.contentView.getLayoutId());
        assertEquals(R.layout.osm_float_notification_expanded, shown.bigContentView.getLayoutId());
        watcher.withIntent(new Intent("action.osmhidenote")).startCommand(0, 3);
        assertEquals(R.layout.osm_float_notification,
            shadowOf(watcher.get()).getLastForegroundNotification().contentView.getLayoutId());

        // The media store reports a change once it has indexed a new file
        Context app = RuntimeEnvironment.getApplication();
        // A new file in the first folder, 2 seconds old. The change notification reaches the
        // watcher's observer once the looper idles, and the watcher starts the bubble with
        // osmfloatstart.
        Host.video(whatsApp, "sent.mp4", 30000, System.currentTimeMillis() - 2000, 1000);
        app.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(watcher.get()).getNextStartedService();
        assertEquals(OsmFloatViewService.class.getName(), started.getComponent().getClassName());
        assertEquals("action.osmfloatstart", started.getAction());

        // A new Camera file starts the bubble with osmfloatstart2 instead and passes its path as
        // VideoPath.
        File recorded = Host.video(camera, "recorded.mp4", 30000, System.currentTimeMillis() - 1000, 1000);
        app.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(watcher.get()).getNextStartedService();
        assertEquals("action.osmfloatstart2", started.getAction());
        assertEquals(recorded.getPath(), started.getStringExtra("VideoPath"));

        // Stopping the foreground makes the watcher stop itself.
        watcher.withIntent(new Intent("action.osmstopforeground")).startCommand(0, 4);
        assertTrue(shadowOf(watcher.get()).isStoppedBySelf());
    }

    @Test
    public void bubbleOpensItsGalleryPlaysAVideoAndComesBack() throws Exception {
        ServiceController<OsmFloatViewService> bubble = bubble();
        View root = bubbleView(bubble.get());
        TextView badge = root.findViewById(R.id.new_video_count);
        // The new-video action shows the count badge, here reading 2.
        bubble.withIntent(new Intent("action.osmnewvideoaded")).startCommand(0, 2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        View collapsed = root.findViewById(R.id.collapse_view);
        // A down and up at the same spot count as a tap: the gallery opens and the badge goes.
        touch(collapsed, MotionEvent.ACTION_DOWN, 10);
        touch(collapsed, MotionEvent.ACTION_UP, 10);
        assertEquals(View.GONE, badge.getVisibility());
        GridView gallery = root.findViewById(R.id.galleryGridView);
        Host.waitFor(() -> gallery.getAdapter() != null);
        assertEquals(2, gallery.getAdapter().getCount());
        View first = gallery.getAdapter().getView(0, null, gallery);
        // Ages are whole minutes rounded down: 150000 ms is 2.5 minutes, shown as 2, and 600000 ms
        // is 10.
        assertEquals("2 mints ago", ((TextView) first.findViewById(R.id.mints_ago)).getText().toString());
        View second = gallery.getAdapter().getView(1, null, gallery);
        assertEquals("10 mints ago", ((TextView) second.findViewById(R.id.mints_ago)).getText().toString());

        // Opened again, the grid shows no row of the old list while the list is refilled
        root.findViewById(R.id.grid_close_btn).performClick();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued in loads instead of run, so the grid can be checked before the
        // reload completes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        touch(collapsed, MotionEvent.ACTION_DOWN, 10);
        touch(collapsed, MotionEvent.ACTION_UP, 10);
        assertEquals(0, gallery.getChildCount());
        // Running the queued work refills the list.
        loads.forEach(Runnable::run);
        Host.waitFor(() -> gallery.getAdapter() != null);
        assertEquals(2, gallery.getAdapter().getCount());

        // Row 1 is older.mp4; picking it hides the bubble and starts the player with the file's
        // absolute path in FloatVidPath.
        second.findViewById(R.id.view_place).performClick();
        assertEquals(View.GONE, root.getVisibility());
        Intent play = shadowOf(bubble.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(whatsApp, "older.mp4").getAbsolutePath(), play.getStringExtra("FloatVidPath"));

        // Closing the player brings the bubble back
        MainActivity player = Robolectric.buildActivity(MainActivity.class, play).setup().destroy().get();
        Intent back = null;
        for (Intent started; (started = shadowOf(player).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(OsmFloatViewService.class.getName())) {
                back = started;
            }
        }
        // Delivered as start id 3, the intent shows the bubble again in its collapsed form.
        bubble.withIntent(back).startCommand(0, 3);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(View.VISIBLE, collapsed.getVisibility());
    }

    @Test
    public void bubbleDragsOnLongPressHidesAndClosesByItself() {
        ServiceController<OsmFloatViewService> bubble = bubble();
        View root = bubbleView(bubble.get());
        // Started again, it keeps its one bubble
        bubble.withIntent(new Intent("action.osmfloatstart")).startCommand(0, 2);
        assertSame(root, bubbleView(bubble.get()));
        // The bubble shakes as it appears and comes to rest where it was put
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time, the bubble window's y is 160.
        assertEquals(160, ((WindowManager.LayoutParams) root.getLayoutParams()).y);
        View collapsed = root.findViewById(R.id.collapse_view);
        touch(collapsed, MotionEvent.ACTION_DOWN, 10);
        // Holding for 400 ms shows the long-press view. Moving 50 px down, from 10 to 60, then
        // moves the window from y 160 to 210.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, root.findViewById(R.id.long_press_view).getVisibility());
        touch(collapsed, MotionEvent.ACTION_MOVE, 60);
        touch(collapsed, MotionEvent.ACTION_UP, 60);
        assertEquals(210, ((WindowManager.LayoutParams) root.getLayoutParams()).y);
        // close_btn hides the long-press view.
        root.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.long_press_view).getVisibility());

        // Hide stops the service.
        root.findViewById(R.id.hide).performClick();
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());

        ServiceController<OsmFloatViewService> idle = bubble();
        // A fresh bubble left untouched for 61 seconds of looper time has stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());
    }
}
