/*
 * Shows an ongoing low-importance notification with the configured title while the service is
 * started, and removes it when the service is destroyed. Each onStartCommand posts the
 * notification again under the same id, so repeated starts replace it instead of adding more. The
 * binder lets a bound client reach the service object itself.
 */
package com.quadavio.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.quadavio.download.contacts.HGLanguageConfig;

/**
 * Runs while tasks download, showing the download notification with the title of the language set.
 */
public class HGDownloadService extends Service {
    /**
     * The channel id is also used as the channel's visible name.
     */
    private static final String CHANNEL = "hg_download";
    private static final int NOTIFICATION_ID = 0x4847;

    public class DownloadBinder extends Binder {
        public HGDownloadService getService() {
            return HGDownloadService.this;
        }
    }

    private final DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from API 26 on; older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(HGLanguageConfig.getInstance().getNotificationTitle())
                .setOngoing(true)
                .build());
        // The system does not restart the service after killing it. The task manager calls
        // startService again on each task run.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
