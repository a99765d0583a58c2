/*
 * Runs as a foreground service that watches the device's video MediaStore and, when the newest
 * video was modified in the last five seconds, starts OsmFloatViewService with an action chosen by
 * the file path and by whether that service already runs. onStartCommand applies the notification
 * actions, then replaces the content observer and the refresh runnable. The observer reads the
 * newest video, skips a path equal to lastVideoPath, passes new ones to handleNewVideo, and
 * schedules refreshTask so the same path can fire again after 30 seconds. The notification's
 * buttons send intents back here, toggling expandedMode and rebuilding the notification.
 */
package midea.woop.all.videoplayer.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Date;

import midea.woop.all.videoplayer.R;

public class OsmFloatNotification extends Service {

    /**
     * A single Intent reused for every start of OsmFloatViewService, so extras put on it by one
     * call stay on it for later calls.
     */
    private Intent serviceIntent;
    /**
     * Last-modified time in milliseconds of the last video acted on; a file with the same
     * timestamp is not sent twice.
     */
    private long lastVideoDate = 0;
    /**
     * "_" matches no real path, so the first change after start or after refreshTask always passes
     * the path check.
     */
    private String lastVideoPath = "_";
    /**
     * Chooses which layouts and buttons showForegroundNotification builds.
     */
    private boolean expandedMode = false;
    /**
     * Created on the service's main thread; refreshTask is posted here and onDestroy clears every
     * pending callback.
     */
    private final Handler handler = new Handler();
    private ContentObserver videoObserver;
    private Runnable refreshTask;
    private Notification foregroundNotification;

    /**
     * Compares the class name against each entry of getRunningServices and returns false when
     * ActivityManager is unavailable.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Sorts by DATE_ADDED descending and reads only the first row, so the result is the most
     * recently added video, or null when the cursor is null or empty.
     */
    private VideoInfo findLatestVideo(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // For video files, use MediaStore.Video.Media.EXTERNAL_CONTENT_URI   For images, use MediaStore.Images.Media.EXTERNAL_CONTENT_URI  For audio, use MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                null, // Projection: null for all columns
                null, // Selection: null for no filtering
                null, // Selection arguments: null for no filtering
                MediaStore.Video.Media.DATE_ADDED + " DESC"  // Sort order: most recent first
        );

        VideoInfo videoInfo = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent
                // instead of returning -1.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                videoInfo = new VideoInfo(new File(path), mimeType);
            }
            cursor.close();
        }
        return videoInfo;
    }

    /**
     * Each call builds a fresh notification; all PendingIntents use request code 0, yet stay
     * distinct because their actions differ and actions take part in intent matching.
     */
    private void showForegroundNotification() {
        RemoteViews smallContentView = new RemoteViews(getPackageName(), R.layout.osm_float_notification);
        RemoteViews noteContentView = new RemoteViews(getPackageName(), R.layout.osm_float_note_content);
        RemoteViews expandedContentView = new RemoteViews(getPackageName(), R.layout.osm_float_notification_expanded);

        if (expandedMode) {
            Intent closeIntent = new Intent(this, OsmFloatNotification.class);
            closeIntent.setAction("action.osmstopforeground");
            expandedContentView.setOnClickPendingIntent(R.id.close_btn, PendingIntent.getService(this, 0, closeIntent, 0));

            Intent cancelIntent = new Intent(this, OsmFloatNotification.class);
            cancelIntent.setAction("action.osmhidenote");
            expandedContentView.setOnClickPendingIntent(R.id.cancel_btn, PendingIntent.getService(this, 0, cancelIntent, 0));

        } else {
            Intent expandIntent = new Intent(this, OsmFloatNotification.class);
            expandIntent.setAction("action.osmshownote");
            smallContentView.setOnClickPendingIntent(R.id.start_stop_text, PendingIntent.getService(this, 0, expandIntent, 0));
        }

        Notification.Builder notificationBuilder;
        // API 26 and later require a channel; creating one whose ID already exists does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel("103", "WhatsApp Play", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Needed to show recently added video popup");
            channel.setSound(null,null);
            channel.setVibrationPattern(null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder = new Notification.Builder(this, "103");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        // The builder gets no content; layouts, flags and icon are set on the built object
        // directly.
        foregroundNotification = notificationBuilder.build();
        if (expandedMode) {
            foregroundNotification.contentView = noteContentView;
            foregroundNotification.bigContentView = expandedContentView;
        } else {
            foregroundNotification.contentView = smallContentView;
        }
        foregroundNotification.flags = Notification.FLAG_ONGOING_EVENT;
        foregroundNotification.icon = R.drawable.half_moon;
        // Reusing ID 103 replaces the shown notification on each call rather than stacking a new
        // one.
        startForeground(103, foregroundNotification);
    }

    /**
     * Accepts a video only if its timestamp differs from lastVideoDate and lies within 5000 ms of
     * now, e.g. modified at t and checked at t+3000 is sent, at t+6000 is ignored.
     */
    private void handleNewVideo(VideoInfo videoInfo) {
        File file = new File(videoInfo.file.getPath());
        Date date = new Date(file.lastModified());

        if (serviceIntent == null) {
            serviceIntent = new Intent(this, OsmFloatViewService.class);
        }

        // Paths containing this folder name take the first action pair and carry no VideoPath
        // extra.
        if (videoInfo.file.getPath().contains("WhatsApp Video") && lastVideoDate != date.getTime() && (System.currentTimeMillis() - date.getTime() < 5 * 1000)) {
            //WhatsApp Video sent
            lastVideoDate = date.getTime();
            if (isServiceRunning(OsmFloatViewService.class))
                serviceIntent.setAction("action.osmnewvideoaded");
            else
                serviceIntent.setAction("action.osmfloatstart");
        } else if (lastVideoDate != date.getTime() && (System.currentTimeMillis() - date.getTime() < 5 * 1000)) {
            //Video play dialog
            lastVideoDate = date.getTime();
            // Other paths take the second action pair, "aded2" when the view service runs and
            // "start2" otherwise, and carry the path as an extra.
            if (isServiceRunning(OsmFloatViewService.class))
                serviceIntent.setAction("action.osmnewvideoaded2");
            else
                serviceIntent.setAction("action.osmfloatstart2");
            serviceIntent.putExtra("VideoPath", file.toString());
        } else {
            // Stale or repeated timestamps start nothing.
            return; //ignore
        }
        startService(serviceIntent);
    }

    public OsmFloatNotification() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removing callbacks also cancels a pending refreshTask, so lastVideoPath is not reset
        // after teardown.
        getContentResolver().unregisterContentObserver(videoObserver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, OsmFloatViewService.class);
        }

        // Actions outside these four change nothing here but still reach the observer setup below.
        switch (intent.getAction()) {
            case "action.osmstartforeground":
                showForegroundNotification();
                break;
            case "action.osmshownote":
                expandedMode = true;
                showForegroundNotification();
                break;
            case "action.osmhidenote":
                expandedMode = false;
                showForegroundNotification();
                break;
            case "action.osmstopforeground":
                stopForeground(true);
                // Execution continues below; onDestroy, which runs after this call returns,
                // unregisters the observer registered there.
                stopSelf();
                break;
        }

        // Drop the observer of an earlier start so only one stays registered
        if (videoObserver != null) {
            getContentResolver().unregisterContentObserver(videoObserver);
        }

        // A Handler made here uses the main looper, so onChange runs on the same thread as
        // refreshTask and the fields stay single-threaded.
        videoObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                VideoInfo latestVideoInfo = findLatestVideo(getApplicationContext());
                if (latestVideoInfo != null) {
                    // MediaStore sends several changes for one file; only a path differing from
                    // the last one proceeds.
                    if (!lastVideoPath.equals(latestVideoInfo.file.getPath())) {
                        lastVideoPath = latestVideoInfo.file.getPath();
                        handleNewVideo(latestVideoInfo);
                        // Removing before posting restarts the window, e.g. new paths at 0 s and
                        // 20 s reset lastVideoPath at 50 s, not 30 s.
                        handler.removeCallbacks(refreshTask);
                        handler.postDelayed(refreshTask, 30000);//30sec
                    }
                }
            }
        };

        // The observer reads this field when it runs, so it always posts the newest runnable.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                lastVideoPath = "_";
            }
        };

        // notifyForDescendants is true, so changes to individual item URIs under the collection
        // also trigger onChange.
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);

        // If the system kills the service, it is restarted with the last delivered intent.
        return START_REDELIVER_INTENT;
    }

    private class VideoInfo {
        private File file;

        VideoInfo(File file, String mime) {
            this.file = file;
        }
    }
}
