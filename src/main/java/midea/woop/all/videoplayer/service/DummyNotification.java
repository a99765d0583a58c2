/*
 * Runs as a started service that shows an ongoing foreground notification only while two players,
 * main and floating, are both reported active. Callers send intents whose actions set or clear one
 * flag per player. A start action raises the notification when the other flag is already set. A
 * stop action removes the notification and stops the service when the other flag is still set.
 */
package midea.woop.all.videoplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import midea.woop.all.videoplayer.R;

public class DummyNotification extends Service {

    /**
     * These flags live only in this service instance; they start false and are not restored, since
     * onStartCommand returns START_NOT_STICKY.
     */
    private boolean mainStarted = false, floatStarted = false;
  private Notification notification;


  private void startForegroundNotification() {

      RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.dummy_notification_bar);

      // On Android O and later the builder is tied to channel id "102", which must match the
      // channel created below before startForeground is called.
      notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
        new Notification.Builder(this, "102") :
        new Notification.Builder(this))
        .build();

      notification.contentView = notificationLayout;
      notification.flags = Notification.FLAG_ONGOING_EVENT;
      notification.icon = R.drawable.audio_icon;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel("102", "Video Player State", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Needed to keep video player alive");

        // A null sound and a null vibration pattern keep the ongoing notification silent.
        channel.setSound(null, null);

        channel.setVibrationPattern(null);

        if (mgr != null) {
          mgr.createNotificationChannel(channel);
        }
      }


      startForeground(102, notification);
  }

  private void stopForegroundNotification() {
      // Passing true removes the notification as well as leaving the foreground state.
      stopForeground(true);
      stopSelf();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

      // The foreground notification is shown only while both the main and the floating player are active
      String action = intent.getAction();
      if (action == null)
          return START_NOT_STICKY;

      // An action matching no case changes no flag.
      switch (action) {

          case "action.mainstartforeground":
              mainStarted = true;
              if (floatStarted)
                  startForegroundNotification();
              break;

          case "action.floatstartforeground":
              floatStarted = true;
              if (mainStarted)
                  startForegroundNotification();
              break;

          case "action.mainstopforeground":
              mainStarted = false;
              if (floatStarted)
                  stopForegroundNotification();
              break;

          case "action.floatstopforeground":
              floatStarted = false;
              if (mainStarted)
                  stopForegroundNotification();
              break;
      }

    return START_NOT_STICKY;
  }

}
