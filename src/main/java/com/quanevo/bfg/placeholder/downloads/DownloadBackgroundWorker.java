/*
 * WorkManager worker that keeps running while the app exists. It turns the download timer on or
 * off to follow isBackgroundWorkerOnFlight, which BackgroundServiceController sets. Its
 * constructor registers a notification channel under the controller's channel ID.
 */
package com.quanevo.bfg.placeholder.downloads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quanevo.bfg.placeholder.App;
import com.tapjoy.sdk.R;

public class DownloadBackgroundWorker extends Worker {
    public static final String TAG = DownloadBackgroundWorker.class.getSimpleName();

    /**
     * Marked volatile so this worker's thread sees changes the controller makes from other
     * threads.
     */
    public static volatile boolean isBackgroundWorkerOnFlight = false;
    /**
     * When true, doWork leaves its loop at the next check.
     */
    public static boolean isShouldStop = false;

    public DownloadBackgroundWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(BackgroundServiceController.ANDROID_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Loops until isShouldStop is set, WorkManager stops the worker, or there is no App instance.
        while (!isShouldStop && !isStopped() && App.getApp() != null) {
            if (isBackgroundWorkerOnFlight) {
                // While on flight, the loop calls startTimer on every pass without sleeping. After
                // the first call, startTimer returns at once.
                UpdateBackgroundDownloadingTimer.startTimer();
            } else {
                UpdateBackgroundDownloadingTimer.stopTimer();
                try {
                    // While idle, checks again once a second. An interrupt is only logged; the loop
                    // ends once the worker is stopped.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Failure is returned on every exit from the loop, whatever the cause.
        return Result.failure();
    }
}
