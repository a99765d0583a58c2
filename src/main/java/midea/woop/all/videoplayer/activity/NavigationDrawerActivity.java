package midea.woop.all.videoplayer.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import midea.woop.all.videoplayer.AppConstants;
import midea.woop.all.videoplayer.MitUtils.AppPromoLauncher;
import midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils.AdsLoader;
import midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils.ConsentChecker;
import midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.TypefaceSpan;
import midea.woop.all.videoplayer.util.ActivityHelper;

/**
 * Main screen with a navigation drawer whose menu opens promo, privacy, rating and share actions.
 */
public class NavigationDrawerActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener, AdsLoader.AdsListener {

    AdsLoader adsService;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActivityHelper activityHelper;
    NavigationView navigationView;

    /**
     * Loads the font asset on every call and applies it across the whole item title.
     */
    private void applyTypeface(MenuItem item) {
        Typeface tf = Typeface.createFromAsset(getAssets(), "Righteous-Regular.ttf");
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new TypefaceSpan("", tf), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(s);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_gallery:
                drawerLayout.closeDrawers();
                break;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityHelper = new ActivityHelper(this);
        activityHelper.prepareMain(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_activity_main);
        adsService = new AdsLoader(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            0, 0);
        // Attaching the toggle and calling syncState makes the toolbar show the drawer indicator
        // and open or close the drawer.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupMenuTitles();
        // Registered after line 664, so this listener replaces the activity's own
        // onNavigationItemSelected.
        setupNavigation();
    }

    private void setupMenuTitles() {
        applyTypeface(navigationView.getMenu().getItem(0));
        applyTypeface(navigationView.getMenu().getItem(1));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_share));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_privacy));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_retus));
        // Only the Html.fromHtml text passed to setTitle reaches the menu. The SpannableString
        // built here is never applied.
        SpannableString charsequence = new SpannableString("Trending App" + "<font color='#EE0000'>(Ads)</font>");
        charsequence.setSpan(new StyleSpan(Typeface.BOLD), 0, charsequence.length(), 0);
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_Trending).setTitle(Html.fromHtml("Trending App" + "&nbsp;&nbsp;" + "<font color='#EE0000'>(Ads)</font>")));
        SpannableString charsequence1 = new SpannableString("Hot App" + "<font color='#EE0000'>(Ads)</font>");
        charsequence.setSpan(new StyleSpan(Typeface.BOLD), 0, charsequence1.length(), 0);
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_hot_apps).setTitle(Html.fromHtml("Hot App" + "&nbsp;&nbsp;" + "<font color='#EE0000'>(Ads)</font>")));
    }

    private void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_Trending:
                        Intent i = new Intent(NavigationDrawerActivity.this, TrendingAppActivity.class);
                        startActivity(i);
                        break;
                    case R.id.nav_hot_apps:
                        // Uses the first app from the loader's list. When the list is still empty,
                        // a toast is shown instead.
                        if (adsService.appList.size() > 0) {
                            String url = adsService.appList.get(0).getUrl();
                            AppPromoLauncher.openLink(NavigationDrawerActivity.this, url);
                        } else Toast.makeText(
                            getApplicationContext(),
                            "Hot App not available now",
                            Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.nav_privacy:
                        // The privacy page opens only when ConsentChecker allows it.
                        if (ConsentChecker.isAllowed()) {
                            String privacyPolicyUrl = getString(R.string.privacy_url);
                            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                            startActivity(privacyIntent);
                        }
                        break;
                    case R.id.nav_retus:
                        AppPromoLauncher.rateUs(NavigationDrawerActivity.this);
                        break;
                    case R.id.nav_share:
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/*");
                        intent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareText);
                        // Failures to start the chooser are only logged, so the drawer still
                        // closes.
                        try {
                            startActivity(Intent.createChooser(intent, "Share App"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Ids not listed return without closing the drawer.
                        return true;
                }
                drawerLayout.closeDrawers();

                return true;
            }
        });
    }

    @Override
    public void onAdsLoaded() {

    }

}
