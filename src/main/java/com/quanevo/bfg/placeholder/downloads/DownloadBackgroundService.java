/*
 * Service that, on each start, spawns a thread which keeps posting
 * GameCoreLib.backgroundUpdateDownloading to the game activity's UI thread while the shared
 * running flag is true. onCreate registers the notification channel, and binding is not supported.
 */
package com.quanevo.bfg.placeholder.downloads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameCoreLib;
import com.tapjoy.sdk.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadBackgroundService extends Service {
    public static final String TAG = DownloadBackgroundService.class.getSimpleName();
    private static final String ANDROID_CHANNEL_ID = "GameShellChannel";
    private static final int NOTIFICATION_ID = 101;

    private Object sync = new Object();

    public static Thread backgroundThreadForDownloadingGames;
    /**
     * Loop condition for the thread. The loop exits at its next check once this is false, and a
     * thread started while it is false ends at once.
     */
    public static AtomicBoolean backgroundThreadForDownloadingGamesRunning = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "DownloadBackgroundService is create!");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel with an ID that already exists updates that channel, so creating the
        // service again does not add a second one.
        NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "DownloadBackgroundService is destroy!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "DownloadBackgroundService is start!");

        // Every start command creates and starts a new thread and overwrites the static reference
        // to the previous one.
        backgroundThreadForDownloadingGames = new Thread( () -> {
            while (backgroundThreadForDownloadingGamesRunning.get()) {
                GameActivity.getGameActivity().runOnUiThread( () ->
                        GameCoreLib.backgroundUpdateDownloading()
                );
            }
        } );

        backgroundThreadForDownloadingGames.start();

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    // dummy
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }
}
