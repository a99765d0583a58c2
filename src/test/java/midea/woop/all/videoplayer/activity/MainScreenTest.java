/*
 * Tests NavigationDrawerActivity, the main drawer screen. The first test covers its folder list,
 * built from video files written into a temp folder behind the media store, and its drawer titles.
 * The second covers the page each drawer item opens and the offline guard on the privacy page. The
 * third covers the Hot App item before and after place 3 ads load from a PromoServiceStandIn.
 * Every screen is built through start(), which runs the full setup from create to visible.
 */
package midea.woop.all.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Menu;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import midea.woop.all.videoplayer.AppConstants;
import midea.woop.all.videoplayer.Host;
import midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.TypefaceSpan;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import standin.PromoServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NavigationDrawerActivity start() {
        return Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
    }

    @Test
    public void showsTheFoldersAndOpensOne() throws Exception {
        // The media store must point at the folder before the screen is built, because the folder
        // list is read during setup and the test reads it without waiting.
        Host.mediaStore(tmp.getRoot());
        // The files sit in Movies and Camera, with two in Camera, so two folder rows are expected,
        // not three.
        Host.video(new File(tmp.getRoot(), "Movies"), "a.mp4", 30000, 1000000000000L, 1000);
        Host.video(new File(tmp.getRoot(), "Camera"), "b.mp4", 30000, 1000000000000L, 1000);
        Host.video(new File(tmp.getRoot(), "Camera"), "c.mp4", 30000, 1000000000000L, 1000);
        NavigationDrawerActivity activity = start();
        ShadowActivity screen = shadowOf(activity);

        assertEquals("Video Player", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Robolectric grants no permissions by default, so the screen's request for storage read
        // access is recorded.
        assertTrue(Arrays.asList(screen.getLastRequestedPermission().requestedPermissions)
            .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // The first service the screen starts is asked to go foreground with the osm start action.
        assertEquals("action.osmstartforeground", screen.getNextStartedService().getAction());

        // Every drawer title is drawn in the Righteous font
        Typeface righteous = Typeface.createFromAsset(activity.getAssets(), "Righteous-Regular.ttf");
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(6, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            Spanned title = (Spanned) menu.getItem(i).getTitle();
            TypefaceSpan[] spans = title.getSpans(0, title.length(), TypefaceSpan.class);
            TextPaint paint = new TextPaint();
            // The first span is applied to a fresh paint to reveal the Typeface it draws with. The
            // test checks its style and that it is not the default face, rather than object
            // identity.
            spans[0].updateDrawState(paint);
            assertEquals(righteous.getStyle(), paint.getTypeface().getStyle());
            assertTrue(paint.getTypeface() != Typeface.DEFAULT);
        }
        // Two no-break spaces separate the label from "(Ads)".
        assertEquals("Trending App\u00a0\u00a0(Ads)", menu.findItem(R.id.nav_Trending).getTitle().toString());

        ListView folders = activity.findViewById(R.id.folder_list);
        assertEquals(2, folders.getAdapter().getCount());
        // Camera comes before Movies even though its files were written later, so the expected
        // order is by name.
        assertEquals("Camera", folders.getAdapter().getItem(0));
        assertEquals("Movies", folders.getAdapter().getItem(1));
        // Clicking row 1 should open VideosGridView with "Movies" passed as the name extra.
        shadowOf(folders).performItemClick(1);
        Intent grid = screen.getNextStartedActivity();
        assertEquals(VideosGridView.class.getName(), grid.getComponent().getClassName());
        assertEquals("Movies", grid.getStringExtra("name"));
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        NavigationDrawerActivity activity = start();
        ShadowActivity screen = shadowOf(activity);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // performIdentifierAction runs the same selection handler as a tap on the item.
        menu.performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(activity.getString(R.string.privacy_url), screen.getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_retus, 0);
        // Rate us opens the store page for the app's own package through the market scheme.
        assertEquals("market://details?id=midea.woop.all.videoplayer",
            screen.getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_share, 0);
        // Share wraps an ACTION_SEND intent in a chooser, and the inner intent carries
        // AppConstants.shareText.
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppConstants.shareText, share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.nav_Trending, 0);
        assertEquals(TrendingAppActivity.class.getName(),
            screen.getNextStartedActivity().getComponent().getClassName());

        // Gallery closes the drawer onto the folders
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        menu.performIdentifierAction(R.id.nav_gallery, 0);
        // The close animation moves only while computeScroll is called and the looper advances. So
        // the loop steps frames in 16 ms slices, at most 100 times, until the drawer reports
        // closed.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Offline, the privacy page is not opened
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Earlier started activities are cleared, so a leftover one cannot pass as newly opened.
        screen.clearNextStartedActivities();
        menu.performIdentifierAction(R.id.nav_privacy, 0);
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    public void hotAppOpensTheFirstPlaceThreeApp() throws Exception {
        File places = tmp.newFile("places.json");
        java.nio.file.Files.write(places.toPath(), ("{\"places\":[{\"id\":\"3\",\"ads\":["
            + "{\"name\":\"Notes\",\"package_name\":\"com.example.notes\",\"icon\":\"\"},"
            + "{\"name\":\"Maps\",\"package_name\":\"com.example.maps\",\"icon\":\"\"}]}]}").getBytes());
        NavigationDrawerActivity activity = start();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Before any place 3 ads have loaded, Hot App only shows a toast.
        menu.performIdentifierAction(R.id.nav_hot_apps, 0);
        assertEquals("Hot App not available now", ShadowToast.getTextOfLatestToast());

        // The server starts after the screen was built, so nothing answered the first load during
        // setup. Calling adsService.start asks again.
        PromoServiceStandIn promo = new PromoServiceStandIn(
            Uri.parse(activity.getString(R.string.promo_service_url)).getPort(), places);
        try {
            activity.adsService.start();
            // Two ads in place 3 show that the response was parsed.
            Host.waitFor(() -> activity.adsService.placeThreeAds.size() == 2);
        } finally {
            promo.stop();
        }
        menu.performIdentifierAction(R.id.nav_hot_apps, 0);
        // The expected address is the web store page of the first place 3 app, not the market
        // scheme that Rate us uses.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes",
            shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
