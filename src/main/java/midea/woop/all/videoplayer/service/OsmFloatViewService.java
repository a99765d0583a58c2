/*
 * Shows a floating bubble over other apps and, when it is tapped, a grid of recent videos whose
 * items open MainActivity on the chosen path. onStartCommand routes each action: show the bubble,
 * show it with one known video path queued, raise a new-video badge, or show the bubble again
 * after the activity. showFloatView must run before the badge and visibility actions, because they
 * use the views and runnables it creates. One Handler drives the shake animation, the long-press
 * timer and a 60-second auto-close that stops the service, and onDestroy cancels all of them and
 * removes the overlay. A tap on the collapsed bubble runs LoadVideosTask, which queries MediaStore
 * off the UI thread and then gives the result to a new GalleryAdapter.
 */
package midea.woop.all.videoplayer.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.activity.MainActivity;
import midea.woop.all.videoplayer.util.FieldComparator;
import midea.woop.all.videoplayer.util.VideoItemFactory;

public class OsmFloatViewService extends Service {

    /**
     * Created when the service is constructed, so every delayed task runs on the main thread, and
     * removeCallbacksAndMessages(null) in onDestroy cancels them all at once.
     */
    private final Handler handler = new Handler();
    /**
     * Filled by LoadVideosTask in the background and cleared in its onPreExecute; the grid's click
     * handler reads the chosen path from this list by position.
     */
    private final ArrayList<HashMap<String, String>> videoList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> galleryList;
    /**
     * Videos received through the "2" actions, newest at index 0; they are merged ahead of the
     * query results on each load once initialLoad is false, and they stay here after merging.
     */
    private ArrayList<HashMap<String, String>> pendingVideos = new ArrayList<>();
    private View floatRootView,collapseView,expandedContainer,outsideView,longPressView;
    private WindowManager windowManager;
    private String lastVideoPath;
    private Runnable longPressTask,shakeTask,autoCloseTask;
    private ImageView closeButton;
    /**
     * expanded means the grid is showing; dragEnabled is set by a long press and cleared by the
     * close button; activityOpening is set by an item tap and cleared by the "osmfloatvissible"
     * action.
     */
    private boolean expanded=false,initialLoad=true,dragEnabled=false,activityOpening=false;
    private Service serviceContext;
    /**
     * newVideoCount is pre-incremented by showNewVideoBadge, so a fresh bubble's first badge reads
     * 2, while after a long press or an expand (which reset it to 0) it reads 1. animationStep
     * counts shake frames from 1 to 12.
     */
    private int newVideoCount=1,animationStep=1;
    private TextView newVideoCountText;
    /**
     * Wall-clock milliseconds when the grid was opened; item ages are measured against this
     * moment, not the moment each row is drawn.
     */
    private long openTime;
    private GridView galleryGridView;
    private LoadVideosTask loadTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (floatRootView !=null) windowManager.removeView(floatRootView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()){
            case "action.osmfloatstart":
                showFloatView();
                break;
            // Dividing lastModified milliseconds by 1000 gives seconds, the same unit as
            // MediaStore DATE_MODIFIED, so queued and queried items sort and age together; for
            // example 1,234,567,000 ms becomes "1234567".
            case "action.osmfloatstart2":
                initialLoad=false;
                lastVideoPath = (String) intent.getExtras().get("VideoPath");
                if (lastVideoPath != null) {
                    final Date lastModDate = new Date(new File(lastVideoPath).lastModified());
                    pendingVideos.add(0, VideoItemFactory.createItem(null, lastVideoPath, String.valueOf((lastModDate.getTime() / 1000)), null, null));
                }

                showFloatView();
                break;
            // Only updates the badge, which relies on newVideoCountText set by an earlier
            // showFloatView.
            case "action.osmnewvideoaded":
                showNewVideoBadge();
                break;
            case "action.osmnewvideoaded2":
                initialLoad=false;
                lastVideoPath = (String) intent.getExtras().get("VideoPath");
                if (lastVideoPath != null) {
                    final Date lastModDate = new Date(new File(lastVideoPath).lastModified());
                    pendingVideos.add(0, VideoItemFactory.createItem(null, lastVideoPath, String.valueOf((lastModDate.getTime() / 1000)), null, null));
                }
                showNewVideoBadge();
                break;
            // Sent when the activity hands control back; it restarts the 60-second auto-close that
            // the item tap cancelled and shows the bubble collapsed.
            case "action.osmfloatvissible":
                handler.postDelayed(autoCloseTask,60000);
                activityOpening=false;
                collapseView.setVisibility(View.VISIBLE);
                floatRootView.setVisibility(View.VISIBLE);
                break;
            default:
                showFloatView();
                break;
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public void showFloatView() {
       // One bubble at a time: a start while one is shown keeps that one
       if (floatRootView != null) return;
       // TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY from O onward;
       // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and FLAG_KEEP_SCREEN_ON
       // keeps the screen on while the bubble is attached.
       final WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE:WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY),WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,PixelFormat.TRANSLUCENT);
        // Anchored top-right 160 px down; y is the only coordinate that dragging and shaking
        // change.
        layoutParams.gravity=Gravity.TOP | Gravity.RIGHT;
        layoutParams.y=160;
        floatRootView = LayoutInflater.from(this).inflate(R.layout.layout_osm_float, null);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null) windowManager.addView(floatRootView, layoutParams);
        collapseView =  floatRootView.findViewById(R.id.collapse_view);
        expandedContainer =floatRootView.findViewById(R.id.expanded_container);
        outsideView=floatRootView.findViewById(R.id.outside_view);
        longPressView=floatRootView.findViewById(R.id.long_press_view);
        Button hide = floatRootView.findViewById(R.id.hide);
        closeButton=floatRootView.findViewById(R.id.close_btn);
        galleryGridView= floatRootView.findViewById(R.id.galleryGridView);
        ImageView gridCloseButton=floatRootView.findViewById(R.id.grid_close_btn);
        newVideoCountText=floatRootView.findViewById(R.id.new_video_count);

        // Stopping the service makes onDestroy remove the overlay and cancel the pending tasks.
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
        // Leaves drag mode: hides the long-press overlay and restarts the auto-close countdown
        // from a full 60 seconds.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(autoCloseTask);
                handler.postDelayed(autoCloseTask,60000);
                longPressView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                dragEnabled =false;
            }
        });
        // Collapses the grid back to the bubble; setSelection(0) scrolls to the first item so the
        // next expand starts at the top. The outside view below does the same.
        gridCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(autoCloseTask);
                handler.postDelayed(autoCloseTask,60000);
                expandedContainer.setVisibility(View.GONE);
                outsideView.setVisibility(View.GONE);
                collapseView.setVisibility(View.VISIBLE);
                expanded =false;
                galleryGridView.setSelection(0);

            }
        });
        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(autoCloseTask);
                handler.postDelayed(autoCloseTask,60000);
                expandedContainer.setVisibility(View.GONE);
                outsideView.setVisibility(View.GONE);
                collapseView.setVisibility(View.VISIBLE);
                expanded =false;
                galleryGridView.setSelection(0);

            }
        });

        // Runs 300 ms after ACTION_DOWN unless ACTION_UP removed it first as a tap. It clears the
        // badge, vibrates for 100 ms and enables dragging; auto-close stays cancelled until the
        // close button restarts it.
        longPressTask=new Runnable() {
            @Override
            public void run(){
                handler.removeCallbacks(autoCloseTask);
                longPressView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                newVideoCountText.setVisibility(View.GONE);
                newVideoCount=0;
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null) vibrator.vibrate(100);
                dragEnabled =true;
            }
        };

        // Alternates y between 170 on odd steps and 160 on even ones every 50 ms; step 1 gives 170
        // and step 12 gives 160, so 12 updates over about 600 ms end at 160, and the step resets
        // to 1 for the next shake. This overwrites any y set by dragging.
        shakeTask = new Runnable() {
            @Override
            public void run() {
              if (animationStep<=12){
                  layoutParams.y =(animationStep % 2 ==0 ? 160:170);
                  windowManager.updateViewLayout(floatRootView, layoutParams);
                  animationStep++;
                  handler.postDelayed(this, 50);
              }else {
                  animationStep=1;
                  handler.removeCallbacks(shakeTask);
              }
            }
        };
        // Posting with zero delay runs the first frame after showFloatView returns, once the view
        // has been added.
        handler.postDelayed(shakeTask, 0);

        autoCloseTask = new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        };
        handler.postDelayed(autoCloseTask,60000);


        // ACTION_DOWN records the start and arms the long-press timer unless drag mode is on.
        // ACTION_MOVE drags vertically only while collapsed in drag mode. ACTION_UP outside drag
        // mode counts as a tap and opens the grid.
        floatRootView.findViewById(R.id.collapse_view).setOnTouchListener(new View.OnTouchListener() {
            private int startY;
            private float startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY=layoutParams.y;
                        startRawY=event.getRawY();
                        if (!dragEnabled) handler.postDelayed(longPressTask, 300);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (!expanded && dragEnabled) {
                            // The offset follows the finger from the recorded start; for example,
                            // y 160 with rawY moving from 500 to 620 gives y 280.
                            layoutParams.y = startY + (int) (event.getRawY() - startRawY);
                            windowManager.updateViewLayout(floatRootView, layoutParams);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // The tap cancels the armed long press and the auto-close; auto-close
                        // comes back only when the grid is collapsed or an item's activity
                        // returns.
                        if (!expanded && !dragEnabled){
                            collapseView.setVisibility(View.GONE);
                            loadTask=new LoadVideosTask();
                            loadTask.execute();
                            outsideView.setVisibility(View.VISIBLE);
                            expandedContainer.setVisibility(View.VISIBLE);
                            newVideoCountText.setVisibility(View.GONE);
                            newVideoCount=0;
                            expanded =true;
                            openTime=System.currentTimeMillis();
                            handler.removeCallbacks(longPressTask);
                            handler.removeCallbacks(autoCloseTask);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Always bumps and shows the count, but shakes the bubble and restarts the 60-second timer
     * only while it is collapsed and no activity is opening, so the hidden or expanded states are
     * left alone.
     */
    public void showNewVideoBadge(){
            newVideoCountText.setText(String.valueOf(++newVideoCount));
            newVideoCountText.setVisibility(View.VISIBLE);
            if (!activityOpening && !expanded){
                handler.removeCallbacks(autoCloseTask);
                handler.postDelayed(autoCloseTask,60000);
                handler.postDelayed(shakeTask, 0);
            }
    }


    /**
     * The constructor writes the outer fields serviceContext and galleryList, so each new adapter
     * replaces the list that the rows are drawn from.
     */
    private class GalleryAdapter extends BaseAdapter {
        GalleryAdapter(Service context,ArrayList<HashMap<String, String>> listData){
            serviceContext =context;
            galleryList=listData;
        }
        @Override
        public int getCount() {
            return galleryList.size();
        }

        /**
         * Returns the position rather than the row's map; row data is read from galleryList
         * directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            RelativeLayout container;
            ImageView thumbnail;
            TextView timeText;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and keeps its child views in a
            // ViewHolder tag to skip repeated lookups.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(serviceContext).inflate(R.layout.osm_float_grid, viewGroup, false);
                holder.container = view.findViewById(R.id.view_place);
                holder.thumbnail = view.findViewById(R.id.galleryImage);
                holder.timeText = view.findViewById(R.id.mints_ago);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.thumbnail.setId(position);

            // A tap on any item plays its video
            holder.container.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    expandedContainer.setVisibility(View.GONE);
                    outsideView.setVisibility(View.GONE);
                    floatRootView.setVisibility(View.GONE);
                    handler.removeCallbacks(autoCloseTask);
                    activityOpening=true;
                    expanded =false;
                    Intent intent = new Intent(OsmFloatViewService.this, MainActivity.class);
                    // The path comes from videoList, while the row was drawn from galleryList;
                    // onPostExecute builds the adapter on videoList, so both refer to the same
                    // list.
                    intent.putExtra("FloatVidPath",videoList.get(position).get("path"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            try {
                // Age in seconds is openTime in seconds minus the stored timestamp. Up to 60 shows
                // seconds, up to 3600 minutes, up to 86400 hours, and beyond that days; for
                // example 300 gives "5 mints ago" and 7200 gives "2 hours ago".
                long timeElapsed=openTime/1000-Long.parseLong(galleryList.get(position).get("timestamp"));
                if (timeElapsed<=60) holder.timeText.setText(timeElapsed+" sec's ago");
                else if(timeElapsed<=3600) holder.timeText.setText((timeElapsed/60)+" mints ago");
                else if(timeElapsed<=86400) holder.timeText.setText((timeElapsed/3600)+" hours ago");
                else holder.timeText.setText((timeElapsed/86400)+" days ago");

                // Paths containing "videoplayback" are loaded with full disk caching and skip the
                // memory cache; other paths use Glide's default options.
                if (galleryList.get(position).get("path").contains("videoplayback")) {
                    Glide.with(serviceContext)
                            .load(new File(galleryList.get(position).get("path")))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(true))
                            .into(holder.thumbnail);
                } else {
                    Glide.with(serviceContext)
                            .load(new File(galleryList.get(position).get("path")))
                            .into(holder.thumbnail);
                }
                return view;
            }catch (Exception e){
                return view;
            }
        }
    }


    /**
     * Runs the MediaStore query off the UI thread, builds videoList and hands it to a new adapter
     * once the query finishes.
     */
    private class LoadVideosTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE};
            // Restricts the query to the single media bucket named here; the projection asks for
            // the file path, modified time in seconds and size in bytes.
            String selection = "bucket_display_name = \"WhatsApp Video\"";
            String videoPath=null,timestamp=null,size=null;
            try {
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, null);
                // continue re-enters the inner loop, and because moveToNext keeps the cursor's
                // position the scan resumes at the next row; break runs only when the cursor is
                // exhausted or null.
                while (true) {
                    try {
                        while (cursor != null && cursor.moveToNext()) {
                            videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                            size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            // Keeps rows whose three values are present and whose size exceeds
                            // 20480 bytes, so a 20480-byte file is skipped and a 20481-byte one is
                            // kept.
                            if (size != null && videoPath != null && timestamp != null && Long.parseLong(size)>20480)
                                videoList.add(VideoItemFactory.createItem(null, videoPath, timestamp, null, size));
                        }
                    } catch (Exception ignored) {
                        // a row that fails is still listed with the values read so far, then the scan goes on
                        videoList.add(VideoItemFactory.createItem(null, videoPath, timestamp, null, size));
                        continue;
                    } catch (Throwable ignored) {
                        continue;
                    }
                    break;
                }
                if (cursor != null) cursor.close();

                // Queued videos go first, then the whole list is sorted on its timestamp field in
                // the order FieldComparator applies for "dsc".
                if (!initialLoad) videoList.addAll(0, pendingVideos);
                Collections.sort(videoList, new FieldComparator("timestamp", "dsc"));
            } catch (Throwable ignored) {            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so each load rebuilds the list from
            // scratch instead of appending to the previous results. The grid lets go of the list
            // first, so it shows none of it while it is refilled.
            galleryGridView.setAdapter(null);
            videoList.clear();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after the query and attaches a new adapter over the filled
            // list, which sets galleryList to it.
            galleryGridView.setAdapter(new GalleryAdapter(OsmFloatViewService.this,videoList));
        }
    }
}
