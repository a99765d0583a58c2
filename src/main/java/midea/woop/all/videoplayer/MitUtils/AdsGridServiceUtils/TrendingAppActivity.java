/*
 * Screen that shows promoted apps in a grid. onCreate builds an AdsLoader with this activity as
 * its listener and shows a no-internet panel when offline. Each time ads arrive, onAdsLoaded fills
 * the grid from the place 7 list only, and a tap opens that app's page; the back button finishes
 * the screen and the privacy link opens the policy.
 */
package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import midea.woop.all.videoplayer.MitUtils.AppPromoLauncher;
import midea.woop.all.videoplayer.MitUtils.UnderlineTextView;
import midea.woop.all.videoplayer.R;

public class TrendingAppActivity extends AppCompatActivity implements AdsLoader.AdsListener {

    AdsLoader adsLoader;
    RelativeLayout adsTextLayout;
    UnderlineTextView privacyView;
    private Activity activity;
    private GridView adsGridView;

    @Override
    public void onAdsLoaded() {
        // Runs once per loaded place; a reply with only place 3 leaves the list empty, so the grid
        // stays as laid out.
        if (adsLoader.placeSevenAds.size() != 0) {
            adsGridView.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, so a second call replaces the first with the
            // current list.
            GridAdapter adapter = new GridAdapter(activity, R.layout.ads_griditem, adsLoader.placeSevenAds);
            adsGridView.setAdapter(adapter);
            adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the same list the adapter shows, so it maps straight to the
                    // tapped app.
                    String packageName = adsLoader.placeSevenAds.get(position).getPackageName();
                    AppPromoLauncher.openAppPage(activity, packageName);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trendind_app);
        activity = this;
        // Requests start here, but Volley delivers replies on the main thread, so onAdsLoaded runs
        // only after this method has found the grid views.
        adsLoader = new AdsLoader(activity);
        ImageView backButton = findViewById(R.id.btn_Adsback);
        RelativeLayout noInternetLayout = findViewById(R.id.no_internet_layout);
        adsTextLayout = findViewById(R.id.layout_adstext);
        adsGridView = findViewById(R.id.ads_gridview);
        // Uses the same online check that AdsLoader uses to decide whether to send requests.
        if (ConsentChecker.isOnline()) {
            noInternetLayout.setVisibility(View.GONE);
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        privacyView = findViewById(R.id.privacy);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPromoLauncher.openPrivacyPolicy(activity);
            }
        });
    }
}
