/*
 * Tests the folder grid screen against a temporary media store: row order and labels,
 * multi-selection with share and delete through the action mode, where delete is offered, and the
 * banner and back-press ad depending on the network. Each test opens a folder by name, waits for
 * the grid's adapter and builds rows straight from it, so no layout pass is needed to read a row.
 * Every screen opened is destroyed after the test.
 */
package midea.woop.all.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import com.facebook.ads.AdView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import midea.woop.all.videoplayer.Host;
import midea.woop.all.videoplayer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideosGridTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Camera folder, under the emulated storage path.
     */
    private File camera;
    private File newest;
    private File middle;

    @Before
    public void videos() throws Exception {
        Host.mediaStore(tmp.getRoot());
        camera = new File(tmp.getRoot(), "storage/emulated/0/DCIM/Camera");
        long now = System.currentTimeMillis();
        Host.video(camera, "oldest.mp4", 30000, now - 300000, 65000);
        // 3725000 ms is 1 h 2 min 5 s.
        newest = Host.video(camera, "newest.mp4", 40000, now - 100000, 3725000);
        middle = Host.video(camera, "middle.mp4", 25000, now - 200000, 5000);
        Host.video(camera, "tiny.mp4", 20480, now, 1000);
        // This folder lies under sdcard rather than the emulated storage path, and the delete test
        // expects no delete option there.
        Host.video(new File(tmp.getRoot(), "sdcard/Movies"), "film.mp4", 30000, now, 1000);
    }

    /**
     * Every controller opened in a test, so that close can take each one through pause, stop and
     * destroy afterwards.
     */
    private final ArrayList<ActivityController<VideosGridView>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<VideosGridView> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Opens the grid for a folder name and waits until the adapter is set, which happens only once
     * the folder has loaded.
     */
    private VideosGridView open(String folder) throws Exception {
        Intent intent = new Intent().putExtra("name", folder);
        ActivityController<VideosGridView> controller = Robolectric.buildActivity(VideosGridView.class, intent).setup();
        opened.add(controller);
        VideosGridView grid = controller.get();
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        Host.waitFor(() -> gridView.getAdapter() != null);
        return grid;
    }

    /**
     * Builds a row straight from the adapter; recycled is passed as the view to reuse, or null for
     * a new one.
     */
    private static View row(VideosGridView grid, int position, View recycled) {
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        return gridView.getAdapter().getView(position, recycled, gridView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search returning the first view of the type in child order, or null. The action
     * mode views have no id to look up.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheFolderNewestFirstWithNamesAndDurations() throws Exception {
        // A file that has no duration key lists too, as 00:00
        File untagged = new File(camera, "untagged.mp4");
        // 30000 zero bytes carry no duration metadata. Dated 400 seconds ago, the file is the
        // oldest, so it lands last, at position 3.
        Files.write(untagged.toPath(), new byte[30000]);
        untagged.setLastModified(System.currentTimeMillis() - 400000);
        VideosGridView grid = open("Camera");
        assertEquals("Camera", grid.getTitle());
        ListAdapter adapter = ((GridView) grid.findViewById(R.id.galleryGridView)).getAdapter();
        // Rows are newest, middle, oldest and untagged.
        assertEquals(4, adapter.getCount());
        View first = row(grid, 0, null);
        assertEquals("newest.mp4", text(first, R.id.gallery_title));
        // Hours show only when non-zero: 3725000 ms gives 01:02:05, while 65000 ms gives 01:05.
        assertEquals("01:02:05", text(first, R.id.video_duration_txt));
        // A recycled row shows its own video
        View second = row(grid, 1, first);
        assertEquals("middle.mp4", text(second, R.id.gallery_title));
        assertEquals("00:05", text(second, R.id.video_duration_txt));
        // Row 2 is checked both when reusing a row and when built fresh.
        assertEquals("oldest.mp4", text(row(grid, 2, second), R.id.gallery_title));
        assertEquals("01:05", text(row(grid, 2, null), R.id.video_duration_txt));
        assertEquals("00:00", text(row(grid, 3, null), R.id.video_duration_txt));
    }

    @Test
    public void selectsSharesAndDeletes() throws Exception {
        VideosGridView grid = open("Camera");
        View first = row(grid, 0, null);
        // A long press on a row's clickable child, whose id is its position, starts the action
        // mode with that row selected.
        first.findViewById(0).performLongClick();
        ActionBarContextView mode = find(grid.getWindow().getDecorView(), ActionBarContextView.class);
        assertEquals("1  item", mode.getTitle().toString());
        // While the mode is on, a plain click adds a row to the selection.
        row(grid, 1, null).findViewById(1).performClick();
        assertEquals("2  items", mode.getTitle().toString());
        Menu menu = find(mode, ActionMenuView.class).getMenu();
        assertTrue(menu.findItem(R.id.action_delete).isVisible());

        // The share goes through a chooser, so the send intent itself sits in EXTRA_INTENT.
        menu.performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Each file is shared through the app's content provider as the root path plus its
        // absolute path, in selection order.
        assertEquals(Arrays.asList(
            Uri.parse("content://midea.woop.all.videoplayer.provider/root" + newest.getAbsolutePath()),
            Uri.parse("content://midea.woop.all.videoplayer.provider/root" + middle.getAbsolutePath())), uris);
        // Sharing ends the action mode.
        assertFalse(mode.isShown());

        // Delete asks, deletes the selected file, then drops its row
        row(grid, 1, null).findViewById(1).performLongClick();
        menu = find(grid.getWindow().getDecorView(), ActionMenuView.class).getMenu();
        menu.performIdentifierAction(R.id.action_delete, 0);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the deletion.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(middle.exists());
        // A progress dialog shows once the file is gone and closes within 2 seconds. After that
        // the row is dropped, and oldest.mp4 moves up to position 1.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());
        ListAdapter adapter = ((GridView) grid.findViewById(R.id.galleryGridView)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("oldest.mp4", text(row(grid, 1, null), R.id.gallery_title));
        // The folder opened again no longer lists it
        VideosGridView again = open("Camera");
        assertEquals(2, ((GridView) again.findViewById(R.id.galleryGridView)).getAdapter().getCount());
        assertEquals("oldest.mp4", text(row(again, 1, null), R.id.gallery_title));
    }

    @Test
    public void deleteIsOfferedOnlyOnInternalStorage() throws Exception {
        VideosGridView grid = open("Movies");
        // film.mp4 lies under sdcard, so delete is hidden while share stays.
        row(grid, 0, null).findViewById(0).performLongClick();
        Menu menu = find(grid.getWindow().getDecorView(), ActionMenuView.class).getMenu();
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        assertTrue(menu.findItem(R.id.action_share).isVisible());
    }

    @Test
    public void bannerWhenOnlineAndInterstitialOnBack() throws Exception {
        VideosGridView grid = open("Camera");
        ViewGroup banner = grid.findViewById(R.id.adViewContainer_Banner);
        // Robolectric starts with an active network, so the banner is shown with an AdView inside.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The banner takes its own strip, and the grid above it shows its rows
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        shadowOf(Looper.getMainLooper()).idle();
        // A positive height and built children show the banner does not push the grid out of view.
        assertTrue(gridView.getHeight() > 0);
        assertTrue(gridView.getChildCount() > 0);

        // Back finishes the screen, and the first AdUtils log line reports No fill for the ad
        // requested then.
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("AdUtils").get(0).msg.contains("No fill"));

        ConnectivityManager connectivity = (ConnectivityManager) grid.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a grid opened afterwards hides the banner container.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideosGridView offline = open("Camera");
        assertEquals(View.GONE, ((View) offline.findViewById(R.id.adViewContainer_Banner)).getVisibility());
    }
}
