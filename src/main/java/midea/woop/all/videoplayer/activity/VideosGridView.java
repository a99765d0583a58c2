/*
 * Shows the videos of one media-store folder, named by the "name" extra, as a grid and lets the
 * user play, share or delete them. LoadVideosTask fills videoList off the main thread, sorts it
 * descending by its "timestamp" field and then creates GridAdapter, which also creates the empty
 * selectedItems list. A long press starts an action mode driven by actionModeCallback, after which
 * taps toggle entries in selectedItems; displayList, videoList, selectedItems, selectionMode and
 * skipReload are shared between the adapter, the callback and the delete steps. Deleting runs a
 * confirm dialog, media-store deletes, then a timed progress dialog after which the entries leave
 * the list. A Facebook banner is added only when a network is available.
 */
package midea.woop.all.videoplayer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.util.ActivityHelper;
import midea.woop.all.videoplayer.util.AdUtils;
import midea.woop.all.videoplayer.util.FieldComparator;
import midea.woop.all.videoplayer.util.UriPathResolver;
import midea.woop.all.videoplayer.util.VideoItemFactory;

public class VideosGridView extends AppCompatActivity {

    /**
     * Each entry is a map from VideoItemFactory read by its "path" key; contains and remove on
     * these lists compare maps by content, not identity.
     */
    private final ArrayList<HashMap<String, String>> videoList = new ArrayList<>();
    private ActivityHelper activityHelper;
    AdView adView;
    /**
     * Non-null only while the selection action mode is open; toggleSelection ignores taps while it
     * is null.
     */
    private ActionMode actionMode;
    private Activity activity;
    private GridAdapter adapter;
    private GridView gridView;
    /**
     * True from the first long press until the action mode ends; while set, getView hides the play
     * icon of each cell.
     */
    private boolean selectionMode = false;
    private Runnable deleteRunnable;
    private String folderName = "";
    private Menu menu;
    private MenuItem deleteItem;
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:

                    // Below Lollipop plain file uris are shared; from Lollipop on FileProvider
                    // uris are built with the package name plus ".provider" as authority, which
                    // must match a provider declared in the manifest or getUriForFile throws.
                    ArrayList<Uri> uris = new ArrayList<>();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        int i = 0;
                        while (i < selectedItems.size()) {
                            uris.add(Uri.fromFile(new File(String.valueOf(selectedItems.get(i).get("path")))));
                            i++;
                        }
                    } else {
                        int i = 0;
                        while (i < selectedItems.size()) {
                            uris.add(FileProvider.getUriForFile(VideosGridView.this,
                                VideosGridView.this.getApplicationContext().getPackageName() + ".provider",
                                new File(String.valueOf(selectedItems.get(i).get("path")))));
                            i++;
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("video/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(Intent.createChooser(intent, "Share via"));

                    // With skipReload true, onDestroyActionMode only clears the selection instead
                    // of starting the delete progress.
                    skipReload = true;
                    actionMode.finish();
                    return true;

                case R.id.action_delete:

                    AlertDialog.Builder builder = new AlertDialog.Builder(VideosGridView.this);
                    // One selected item gets the singular text; three give "Do you want to delete
                    // these 3 items?".
                    builder.setMessage(selectedItems.size() == 1 ? "Do you want to delete this item?" :
                        ("Do you want to delete these " + selectedItems.size() + " items?"));
                    builder.setCancelable(true);
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            skipReload = true;
                            actionMode.finish();
                        }
                    });
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < selectedItems.size(); i++) {
                                File file = new File(String.valueOf(selectedItems.get(i).get("path")));

                                // Each existing file is scanned so the media store yields its
                                // content uri, and the scan callback deletes that uri through the
                                // resolver; these deletes complete after this handler returns,
                                // independent of the progress dialog.
                                if (file.exists()) {
                                    MediaScannerConnection.scanFile(VideosGridView.this.getApplicationContext(),
                                        new String[]{file.getAbsolutePath()}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {

                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                // The uri is null when the scanner could not add the file
                                                if (uri != null) {
                                                    VideosGridView.this.getApplicationContext().getContentResolver()
                                                        .delete(uri, null, null);
                                                }
                                            }
                                        });
                                }
                            }
                            // Setting skipReload false before finish() makes onDestroyActionMode
                            // run deleteWithProgress, which later removes the items from the grid.
                            skipReload = false;
                            dialog.dismiss();
                            actionMode.finish();
                        }
                    });
                    Dialog alert = builder.create();
                    if (alert.getWindow() != null) {
                        alert.getWindow().setDimAmount(0.8f);
                    }
                    alert.show();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            // Kept so showDeleteItem and hideDeleteItem can reach the action_delete entry; it is
            // set only here, so those calls need the action mode to have been created.
            VideosGridView.this.menu = menu;

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so toggleSelection ignores later taps; then skipReload chooses between
            // starting the delete progress and dropping the selection and redrawing the cells.
            actionMode = null;
            if (!skipReload) {
                deleteWithProgress();
            } else {
                selectionMode = false;
                selectedItems = new ArrayList<>();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    };
    private ArrayList<HashMap<String, String>> selectedItems;
    /**
     * Created with the activity on the main thread, so the delete runnable runs there and may
     * touch the dialog and the adapter.
     */
    private final Handler handler = new Handler();
    /**
     * The adapter counts this list; each assignment in the class points it at videoList, so its
     * positions match videoList's.
     */
    private ArrayList<HashMap<String, String>> displayList;
    // When false, finishing the action mode starts the delete progress
    private boolean skipReload = true;


    private void showDeleteItem() {
        deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setVisible(true);
    }


    /**
     * Adds or removes the item at position and retitles the mode, e.g. "2  items"; when the count
     * falls to 0 the mode finishes, which with skipReload true only clears the selection.
     */
    private void toggleSelection(int position) {
        if (actionMode == null) {
            return;
        }

        if (selectedItems.contains(videoList.get(position))) {
            selectedItems.remove(videoList.get(position));
        } else {
            selectedItems.add(videoList.get(position));
        }

        if (selectedItems.size() > 1) {
            actionMode.setTitle("" + selectedItems.size() + "  items");
        } else if (selectedItems.size() == 1) {
            actionMode.setTitle("" + selectedItems.size() + "  item");
        } else if (selectedItems.size() == 0) {
            actionMode.finish();
        }
        displayList = videoList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
        AdUtils.handleBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityHelper = new ActivityHelper(this);
        activityHelper.prepare(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos_grid);

        folderName = getIntent().getStringExtra("name");
        setTitle(folderName);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        gridView = findViewById(R.id.galleryGridView);

        new LoadVideosTask().execute();


        setupBannerAd();


    }

    /**
     * Splits the total into hours and remainders: 3,725,000 ms gives 1 h, 62 min and 3725 s, so
     * 62-60 = 2 and 3725-3720 = 5, shown as 01:02:05; 125,000 ms has no hours and shows 02:05.
     */
    public String formatDuration(long millis, boolean detailed) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        String duration;

        if (hours > 0) {
            duration = String.format(Locale.getDefault(), "%s%02d:%02d:%02d", "", hours,
                    minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        } else {
            duration = String.format(Locale.getDefault(), "%s%02d:%02d", "", minutes,
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        }

        return duration;
    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Only the home button is handled; the call still goes on to the superclass.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no network, which counts as offline here.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void setupBannerAd() {

        RelativeLayout bannerAdLayout = findViewById(R.id.adViewContainer_Banner);
        // Offline, the container is hidden and adView stays null.
        if (isNetworkAvailable()) {
            bannerAdLayout.setVisibility(View.VISIBLE);

            // The placement id comes from a string resource; the 320x50 view is put into the
            // container before loadAd is called.
            adView = new AdView(this, getString(R.string.FACEBOOK_BANNER_AD_PUB_ID), AdSize.BANNER_320_50);
            bannerAdLayout.addView(adView);

            adView.setAdListener(new AdListener() {

                public void onError(Ad ad, AdError adError) {
                }

                public void onAdLoaded(Ad ad) {


                }

                public void onAdClicked(Ad ad) {
                }

                public void onLoggingImpression(Ad ad) {
                }
            });

            adView.loadAd();

        } else {
            bannerAdLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Removes each selected map from videoList by content equality, then resets the selection;
     * skipReload returns to true so the next end of an action mode only clears the selection.
     */
    private void removeSelectedVideos() {
        for (int i = 0; i < selectedItems.size(); i++) {
            videoList.remove(selectedItems.get(i));
            displayList = videoList;
        }
        selectionMode = false;
        selectedItems = new ArrayList<>();
        adapter.notifyDataSetChanged();
        skipReload = true;
    }

    private void hideDeleteItem() {
        deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setVisible(false);
    }

    /**
     * The progress is timed, not tied to the media-store deletes: the max is the selected count
     * and the runnable adds 1 every 500 ms. With 3 items it runs at 0, 500, 1000 and 1500 ms,
     * reaching 3 on the third run and removing the items on the fourth; with 0 items it removes
     * them on the first run.
     */
    private void deleteWithProgress() {
        final ProgressDialog progressDialog = new ProgressDialog(VideosGridView.this);
        progressDialog.setMax(selectedItems.size());

        progressDialog.setMessage("Deleting...");
        // Not cancelable, so the dialog stays until the runnable dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog.setProgress(0);
        progressDialog.show();


        deleteRunnable = new Runnable() {
            public void run() {
                if (progressDialog.getProgress() == progressDialog.getMax()) {
                    handler.removeCallbacks(this);
                    progressDialog.dismiss();
                    removeSelectedVideos();
                } else {
                    progressDialog.incrementProgressBy(1);
                    handler.postDelayed(this, 500);
                }
            }

        };

        handler.postDelayed(deleteRunnable, 0);
    }


    private class GridAdapter extends BaseAdapter {
        private String currentPath;
        private Uri currentUri;

        /**
         * Sets the outer activity and displayList and replaces selectedItems with a fresh empty
         * list; selectedItems is null until this constructor runs.
         */
        GridAdapter(Activity gridGalleryActivity, ArrayList<HashMap<String, String>> videoList,
                    ArrayList<HashMap<String, String>> selectedItems) {
            activity = gridGalleryActivity;
            displayList = videoList;
            VideosGridView.this.selectedItems = new ArrayList<>();
        }

        public int getCount() {
            return displayList.size();
        }

        /**
         * Returns the position itself; rows read their data from displayList and videoList by
         * position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // New rows are inflated once and keep their child views in a ViewHolder tag that
            // recycled rows reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.videos_grid_row, parent, false);

                viewHolder.selectedOverlay = convertView.findViewById(R.id.selected_view);
                viewHolder.thumbnail = convertView.findViewById(R.id.galleryImage);
                viewHolder.videoIcon = convertView.findViewById(R.id.video_icon);
                viewHolder.titleText = convertView.findViewById(R.id.gallery_title);
                viewHolder.durationText = convertView.findViewById(R.id.video_duration_txt);

                viewHolder.titleText.setSelected(true);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Title and duration are bound for every position, so a recycled row shows its own video.
            String path = videoList.get(position).get("path");
            // A row without a path falls back to the "FloatVidPath" extra, then to the data uri of
            // an ACTION_VIEW intent resolved by UriPathResolver (the legacy resolver before
            // KitKat), then to that uri's raw path. currentPath and currentUri are adapter fields,
            // so they keep their values between getView calls.
            String floatVidPath = getIntent().getStringExtra("FloatVidPath");
            if (path == null) {
                if (floatVidPath != null) {
                    currentPath = floatVidPath;
                } else {
                    if (Intent.ACTION_VIEW.equals(VideosGridView.this.getIntent().getAction())) {
                        currentUri = VideosGridView.this.getIntent().getData();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            currentPath = UriPathResolver.getPathLegacy(VideosGridView.this.getApplicationContext(),
                                    currentUri);
                        } else {
                            currentPath = UriPathResolver.getPath(VideosGridView.this.getApplicationContext(),
                                    currentUri);
                        }
                    }
                    if (currentPath == null) {
                        path = currentUri.getPath();
                        currentPath = path;
                    }
                }
            } else {
                currentPath = path;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long timeInMillisec = 0;
            // A file the retriever cannot read, or one without a duration key (extractMetadata
            // then returns null), shows a duration of 0, and the retriever is still released.
            try {
                retriever.setDataSource(getApplicationContext(), Uri.parse(currentPath));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                timeInMillisec = Long.parseLong(time);
                Log.e("======", "======" + timeInMillisec);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // release() declares IOException from API 33 on
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The title is the last segment of currentPath, e.g.
            // /storage/emulated/0/Movies/clip.mp4 shows clip.mp4.
            viewHolder.titleText.setText(Uri.parse(currentPath).getLastPathSegment()
            );
            viewHolder.durationText.setText(formatDuration(timeInMillisec, true));


            // The thumbnail's view id is set to the row position.
            viewHolder.thumbnail.setId(position);

            // Three cell states: a selected item in selection mode shows the overlay, an
            // unselected one shows neither view, and outside selection mode only the play icon
            // shows.
            if (selectionMode && selectedItems.contains(displayList.get(position))) {
                viewHolder.videoIcon.setVisibility(View.GONE);
                viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
            } else if (selectionMode) {
                viewHolder.selectedOverlay.setVisibility(View.GONE);
                viewHolder.videoIcon.setVisibility(View.GONE);
            } else {
                viewHolder.selectedOverlay.setVisibility(View.GONE);
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            }


            // Glide is bound to the activity and loads the thumbnail from the file path, showing
            // nophotos until it is ready.
            Glide.with(activity)
                    .load(new File(displayList.get(position).get("path")))
                    .placeholder(R.drawable.nophotos)
                    .into(viewHolder.thumbnail);


            viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {

                    // Only the first long press vibrates for 100 ms and opens the action mode;
                    // later long presses just toggle. notifyDataSetChanged then redraws all cells
                    // so their play icons hide.
                    if (!selectionMode) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(100);
                        }
                        selectionMode = true;
                        if (actionMode == null) {
                            actionMode = startActionMode(actionModeCallback);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Deleting is only offered for files on internal storage
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || displayList.get(position).get("path")
                        .contains("/storage/emulated/")) {
                        showDeleteItem();
                    } else {
                        hideDeleteItem();
                    }

                    // Runs after startActionMode, so actionMode is set and the pressed item is
                    // toggled into the selection; the delete entry above reflects only this
                    // pressed item.
                    toggleSelection(position);
                    return true;
                }
            });

            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // In selection mode a tap toggles the item; otherwise MainActivity starts with
                    // the tapped path, its position and the whole videoList, passed as a
                    // Serializable extra.
                    if (selectionMode) {
                        toggleSelection(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(VideosGridView.this, MainActivity.class);
                        intent.putExtra("path", videoList.get(position).get("path"));
                        intent.putExtra("position", position);
                        intent.putExtra("pathList", videoList);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }


        class ViewHolder {
            RelativeLayout selectedOverlay;
            ImageView thumbnail;
            ImageView videoIcon;
            TextView titleText;
            TextView durationText;
        }
    }

    private class LoadVideosTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the main thread and empties videoList so a repeated load does not append
         * duplicates.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            videoList.clear();
        }

        protected String doInBackground(String... urls) {

            String videoPath = null;
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Selects the file path, modification date and size of videos whose bucket name equals
            // folderName.
            String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.SIZE};
            Cursor cursor = getContentResolver().
                    query(uri, projection, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                            new String[]{String.valueOf(folderName)}, null);
            while (cursor != null && cursor.moveToNext()) {
                videoPath = cursor.
                        getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                String date = cursor.getString
                        (cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String sizeStr = cursor.getString
                        (cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));


                // Rows missing any of the three values are skipped.
                if (sizeStr != null && videoPath != null && date != null) {

                    try {
                        // Skip files of 20 KB or less
                        if (Long.parseLong(sizeStr) > 20480) {

                            videoList.add(VideoItemFactory.createItem(null, videoPath,
                                    date, null, sizeStr));
                        }
                    } catch (Exception e) {
                        // A size that does not parse as a number still adds the item, so only
                        // sizes known to be at most 20480 bytes are dropped; e.g. "10000" is
                        // skipped and "50000" kept.
                        videoList.add(VideoItemFactory.createItem(null, videoPath, date,
                                null, sizeStr));
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Sorted by the "timestamp" field in descending order before the adapter sees the
            // list.
            Collections.sort(videoList, new FieldComparator("timestamp", "dsc"));
            return "";
        }

        protected void onPostExecute(String message) {
            // Runs on the main thread; the adapter is created only here, so adapter and
            // selectedItems stay null until loading finishes.
            adapter = new GridAdapter(VideosGridView.this, videoList, selectedItems);
            gridView.setAdapter(adapter);
        }
    }

}
