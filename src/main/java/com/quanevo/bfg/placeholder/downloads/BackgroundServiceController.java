/*
 * Static switch for background downloading. It flips DownloadBackgroundWorker's shared on-flight
 * flag, which the worker's loop reads to start or stop the download timer. Stopping also notifies
 * native code through the game activity's message processor. Ending shows a completion push only
 * while the flag is still set.
 */
package com.quanevo.bfg.placeholder.downloads;

import android.util.Log;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.mf.R;

public class BackgroundServiceController {
    public static final String TAG = BackgroundServiceController.class.getSimpleName();
    public static final String ANDROID_CHANNEL_ID = "GameShellChannel";
    private static final int NOTIFICATION_ID = 101;

    public static void startBackgroundServiceDownload()
    {
        DownloadBackgroundWorker.isBackgroundWorkerOnFlight = true;
        Log.d(TAG, "Start download background service");
    }

    public static void stopBackgroundServiceDownload()
    {
        DownloadBackgroundWorker.isBackgroundWorkerOnFlight = false;

        if(GameActivity.getGameActivity() != null && GameActivity.getGameActivity().m_GameNativeMsgProcessor != null) {
            // Both the activity and its processor are checked, since either can be null. In that
            // case the message is skipped but the flag is still cleared.
            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(40000);
        }

        Log.d(TAG, "Stop download background service");
    }

    public static void endBackgroundServiceDownload(String language) {
        Log.d(TAG, "endBackgroundServiceDownload");
        // A push is shown only while a download is marked on flight. Once
        // stopBackgroundServiceDownload has cleared the flag, ending shows nothing.
        if (DownloadBackgroundWorker.isBackgroundWorkerOnFlight) {
            PushFactory.createAndShowPush(App.getApp().getString(R.string.downloading_completed), language);
        }
    }

    public static boolean isBackgroundServiceDownload() {
        Log.d(TAG, "isEndBackgroundServiceDownload");
        return DownloadBackgroundWorker.isBackgroundWorkerOnFlight;
    }
}
