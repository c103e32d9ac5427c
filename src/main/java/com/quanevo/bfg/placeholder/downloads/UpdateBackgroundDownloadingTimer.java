/*
 * Timer task that, once started, posts GameCoreLib.backgroundUpdateDownloading to the game
 * activity's UI thread every 5 ms. The static start and stop methods share one Timer and a running
 * flag, so repeated calls are ignored.
 */
package com.quanevo.bfg.placeholder.downloads;

import android.util.Log;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.Timer;
import java.util.TimerTask;

class UpdateBackgroundDownloadingTimer extends TimerTask {
    private static Timer workTimer = new Timer();

    private static boolean timerIsWorking = false;

    @Override
    public void run() {
        // The tick is skipped when no game activity exists.
        if (GameActivity.getGameActivity() != null) {
            GameActivity.getGameActivity().runOnUiThread(GameCoreLib::backgroundUpdateDownloading);
        }
    }

    public static void startTimer() {
        if (timerIsWorking) {
            return;
        }

        Log.d("UpdateBackgroundDownloadingTimer", "start");
        // Runs with no initial delay and a 5 ms period.
        workTimer.schedule(new UpdateBackgroundDownloadingTimer(), 0, 5);
        timerIsWorking = true;
    }

    public static void stopTimer() {
        if (!timerIsWorking) {
            return;
        }

        Log.d("UpdateBackgroundDownloadingTimer", "cancel");
        // A cancelled Timer cannot schedule new tasks, so a fresh one replaces it for the next
        // startTimer.
        workTimer.cancel();
        workTimer = new Timer();
        timerIsWorking = false;
    }
}
