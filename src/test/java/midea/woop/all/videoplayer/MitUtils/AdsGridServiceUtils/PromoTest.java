/*
 * Tests the trending-apps screen against a PromoServiceStandIn that serves a places file written
 * for each test. In that file place 3 always holds one app, and place 7 holds whatever the test
 * passes in. Each test calls serve before building the activity, and the After method stops the
 * server. The tests cover the grid's contents and clicks, an empty place 7, the offline banner,
 * and that download_app is reported only once across two launches.
 */
package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import midea.woop.all.videoplayer.Host;
import midea.woop.all.videoplayer.R;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.PromoServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PromoServiceStandIn promo;

    /**
     * placeSevenAds is spliced raw into the JSON array, so it must be comma-separated ad objects
     * or an empty string.
     */
    private void serve(String placeSevenAds) throws Exception {
        File places = tmp.newFile("places.json");
        Files.write(places.toPath(), ("{\"places\":[{\"id\":\"3\",\"ads\":["
            + "{\"name\":\"Notes\",\"package_name\":\"com.example.notes\",\"icon\":\"\"}]},"
            + "{\"id\":\"7\",\"ads\":[" + placeSevenAds + "]}]}").getBytes(StandardCharsets.UTF_8));
        Context app = RuntimeEnvironment.getApplication();
        promo = new PromoServiceStandIn(Uri.parse(app.getString(R.string.promo_service_url)).getPort(), places);
    }

    @After
    public void stop() {
        // promo stays null when a test fails before serve has finished.
        if (promo != null) {
            promo.stop();
        }
    }

    @Test
    public void trendingScreenShowsThePlaceSevenApps() throws Exception {
        serve("{\"name\":\"Notes\",\"package_name\":\"com.example.notes\",\"icon\":\"\"},"
            + "{\"name\":\"Weather\",\"package_name\":\"com.example.weather\",\"icon\":\"\"}");
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.ads_gridview);
        // The response arrives on another thread and is delivered through the main looper, so the
        // test waits until the adapter is set.
        Host.waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_adstext).getVisibility());
        // Two ads in place 7 give two grid cells. Place 3's ad does not appear in this grid.
        assertEquals(2, grid.getAdapter().getCount());
        View weather = grid.getAdapter().getView(1, null, grid);
        assertEquals("Weather", ((TextView) weather.findViewById(R.id.txt_grid_appname)).getText().toString());

        // Clicking cell 1 should open the Weather package's store page through the market scheme.
        shadowOf(grid).performItemClick(1);
        assertEquals("market://details?id=com.example.weather",
            shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.privacy).performClick();
        assertEquals(activity.getString(R.string.privacy_url),
            shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_Adsback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyPlaceSevenLeavesTheGridHidden() throws Exception {
        serve("");
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        // Waiting on place 3's single ad proves the response was handled. With place 7 empty there
        // is no grid change to wait for.
        Host.waitFor(() -> activity.adsLoader.placeThreeAds.size() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_adstext).getVisibility());
    }

    @Test
    public void offlineShowsTheBannerAndAsksNothing() throws Exception {
        serve("");
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is what isOnline reads as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        // The pause gives any request that was started time to reach the server before none is
        // counted.
        Thread.sleep(300);
        assertEquals(0, promo.requestCount("display_ads"));
    }

    @Test
    public void onlyTheFirstRunReportsTheDownload() throws Exception {
        serve("");
        TrendingAppActivity first = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        // The first run waits for both the ads and the download report, so the second run starts
        // only after the first has reported.
        Host.waitFor(() -> first.adsLoader.placeThreeAds.size() == 1 && promo.requestCount("download_app") == 1);
        TrendingAppActivity second = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        Host.waitFor(() -> second.adsLoader.placeThreeAds.size() == 1);
        // Each launch asks for display_ads once, but download_app is expected to stay at one
        // across both activities.
        assertEquals(2, promo.requestCount("display_ads"));
        assertEquals(1, promo.requestCount("download_app"));
    }
}
