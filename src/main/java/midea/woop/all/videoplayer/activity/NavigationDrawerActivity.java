/*
 * Hosts the app's start screen: a toolbar with a drawer toggle, a navigation drawer whose entries
 * open the trending-apps screen, the first hot-app link, the privacy page, rating and sharing, and
 * a list of video folders. onCreate builds the views, restyles the drawer titles, installs the
 * drawer listener and starts the OsmFloatNotification service. onResume rebuilds the folder list
 * from the media store. Choosing a folder starts VideosGridView with the folder's bucket name in
 * the "name" extra, which that screen uses to query its videos.
 */
package midea.woop.all.videoplayer.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import midea.woop.all.videoplayer.AppConstants;
import midea.woop.all.videoplayer.MitUtils.AppPromoLauncher;
import midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils.AdsLoader;
import midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils.ConsentChecker;
import midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.TypefaceSpan;
import midea.woop.all.videoplayer.service.OsmFloatNotification;
import midea.woop.all.videoplayer.util.ActivityHelper;

public class NavigationDrawerActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener, AdsLoader.AdsListener {

    AdsLoader adsService;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActivityHelper activityHelper;
    NavigationView navigationView;

    /**
     * Loads the Righteous font from assets on each call, seven times per onCreate, and applies it
     * as one span over the title's full length before writing the styled title back to the item.
     */
    private void applyTypeface(MenuItem item) {
        Typeface tf = Typeface.createFromAsset(getAssets(), "Righteous-Regular.ttf");
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new TypefaceSpan("", tf), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(s);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only the gallery id is handled here, by closing the drawer; it arrives through the
        // default branch of the listener set in setupNavigation. Returning true for any id marks
        // the item as selected.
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
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            0, 0);
        drawerLayout.setDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is open, once the toggle is
        // attached as the drawer listener.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupMenuTitles();
        // Set after the activity itself was registered, so this listener replaces the activity's
        // onNavigationItemSelected, which then handles only the ids this one does not list.
        setupNavigation();

        // The watcher for new videos
        Intent watcherIntent = new Intent(this, OsmFloatNotification.class);
        watcherIntent.setAction("action.osmstartforeground");
        // Sent on each onCreate, so a recreated activity delivers the same action to the service
        // again.
        startService(watcherIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every resume, since the storage permission may be granted after onCreate
        showFolders();
    }

    /**
     * Lists the media store's video folders; tapping one opens the grid of its videos.
     */
    private void showFolders() {
        final ArrayList<String> folders = new ArrayList<>();
        // Only the bucket name column is read, sorted by that name; a null cursor leaves the list
        // empty and the loop never runs.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            new String[]{MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(0);
            // Rows come one per video, so names repeat; contains() keeps the first of each, e.g.
            // Camera, Camera, Movies gives [Camera, Movies], and null bucket names are dropped.
            if (name != null && !folders.contains(name)) {
                folders.add(name);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        ListView folderList = findViewById(R.id.folder_list);
        // The adapter and click listener are replaced on each call, and the listener reads from
        // the same folders list the adapter shows, so a position maps to its displayed name.
        folderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders));
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NavigationDrawerActivity.this, VideosGridView.class);
                intent.putExtra("name", folders.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * The first two items are taken by position and the rest by id. For Trending and Hot App the
     * title is first replaced with HTML that appends a red "(Ads)" label; setTitle returns the
     * item, so its result can go straight to applyTypeface.
     */
    private void setupMenuTitles() {
        applyTypeface(navigationView.getMenu().getItem(0));
        applyTypeface(navigationView.getMenu().getItem(1));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_share));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_privacy));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_retus));
        applyTypeface(navigationView.getMenu().findItem(R.id.nav_Trending).setTitle(Html.fromHtml("Trending App" + "&nbsp;&nbsp;" + "<font color='#EE0000'>(Ads)</font>")));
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
                        // Only the first entry of placeThreeAds is used; while that list is empty
                        // a toast is shown instead, and the drawer still closes.
                        if (adsService.placeThreeAds.size() > 0) {
                            String url = adsService.placeThreeAds.get(0).getUrl();
                            AppPromoLauncher.openLink(NavigationDrawerActivity.this, url);
                        } else Toast.makeText(
                            getApplicationContext(),
                            "Hot App not available now",
                            Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.nav_privacy:
                        // When ConsentChecker.isAllowed() is false nothing opens, but the drawer
                        // is still closed as for the other entries.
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
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/*");
                        intent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareText);
                        // A failed chooser launch is caught and logged, so control still reaches
                        // closeDrawers.
                        try {
                            startActivity(Intent.createChooser(intent, "Share App"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Ids not listed, such as Gallery, go to the activity's own handler.
                        return NavigationDrawerActivity.this.onNavigationItemSelected(menuItem);
                }
                // Reached by each listed id; ids sent to the default branch return before this and
                // leave the drawer to the activity's own method.
                drawerLayout.closeDrawers();

                return true;
            }
        });
    }

    @Override
    public void onAdsLoaded() {

    }

}
