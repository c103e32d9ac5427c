/*
 * Wraps the Play Core AppUpdateManager for GameActivity. The constructor creates the manager,
 * starts one update-info query and registers three install-state listeners. checkForUpdates later
 * reads that same query to start a flexible update flow, onResume runs a fresh query to resume an
 * update already in progress, and onDestroy unregisters the listeners. Both flows use
 * REQUEST_CODE, so GameActivity must forward results to onActivityResult. The listeners report
 * back to GameActivity: a snackbar once the update is downloaded, and a native message once it is
 * installing.
 */
package com.quanevo.bfg.placeholder.InAppUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.quanevo.bfg.placeholder.GameActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class InAppUpdateWorker {
    private AppUpdateManager appUpdateManager;
    private Task<AppUpdateInfo> appUpdateInfoTask;
    private InstallStateUpdatedListener loadingListener;
    private InstallStateUpdatedListener finishedListener;
    private InstallStateUpdatedListener installedListener;
    private GameActivity gameActivity;
    private Context appContext;
    /**
     * Request code shared by the flexible and immediate flows; onActivityResult ignores any other
     * code.
     */
    private int REQUEST_CODE = 503;
    /**
     * Minimum client staleness, in days, before checkForUpdates offers a flexible update.
     */
    private int DAYS_FOR_FLEXIBLE_UPDATE = 1;

    /**
     * Builds a test manager that reports an update to version code 2 with 5 days of staleness and
     * priority 3, values that pass the staleness check in checkForUpdates.
     */
    protected FakeAppUpdateManager createFakeUpdateManager(Context context) {
        FakeAppUpdateManager fakeAppUpdateManager = new FakeAppUpdateManager(context);
        fakeAppUpdateManager.setUpdateAvailable(2);
        fakeAppUpdateManager.setClientVersionStalenessDays(5);
        fakeAppUpdateManager.setUpdatePriority(3);
        fakeAppUpdateManager.setTotalBytesToDownload(256988);
        return fakeAppUpdateManager;
    }

    // Создать InAppUpdateWorker и зарегистрировать обработчики InstallStateUpdatedListener
    public InAppUpdateWorker(Context context, GameActivity mainActivity) {
        appContext = context;
        gameActivity = mainActivity;
        appUpdateManager = AppUpdateManagerFactory.create(context);

        // Возвращает задачу для проверки информации об обновлениях, доступных для приложения
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        loadingListener =
                state -> {
                    if (state.installStatus() == InstallStatus.DOWNLOADING) {
                        long bytesDownloaded = state.bytesDownloaded();
                        long totalBytesToDownload = state.totalBytesToDownload();
                    }
                };
        appUpdateManager.registerListener(loadingListener);

        finishedListener =
                state -> {
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        // After the update is downloaded, show a notification
                        // and request user confirmation to reboot the app.
                        mainActivity.popupSnackbarForCompleteUpdate();
                    }
                };
        appUpdateManager.registerListener(finishedListener);

        // Once the install starts, pushes message 9100 into GameActivity's native message
        // processor.
        installedListener =
                state -> {
                    if (state.installStatus() == InstallStatus.INSTALLING) {
                        gameActivity.m_GameNativeMsgProcessor.pushMessage(9100);
                    }
                };
        appUpdateManager.registerListener(installedListener);
    }


    public void onStart() {
    }

    public void onResume() {
        // Проверьте это на случай, если обновление, отложенное во время работы приложения, ожидает запуска.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                // If an in-app update is already running, resume the update.
                                try {
                                    // The flow is restarted as IMMEDIATE with this worker's
                                    // GameActivity, and a failed intent launch is only printed,
                                    // leaving the app running.
                                    appUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.IMMEDIATE,
                                            gameActivity,
                                            REQUEST_CODE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    public void onDestroy() {
        // Guards the case where no manager exists; each listener is removed so none fires after
        // the activity is gone.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(loadingListener);
            appUpdateManager.unregisterListener(finishedListener);
            appUpdateManager.unregisterListener(installedListener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Every result code except 1, whichever flow produced it, opens GameActivity's update
            // cancel screen through InAppUpdateActivity().
            if (resultCode != 1) {
                GameActivity.getGameActivity().InAppUpdateActivity();
            }
        }
    }

    public void checkForUpdates() {
        // Reuses the query started in the constructor instead of asking the manager again.
        appUpdateInfoTask.addOnSuccessListener(
                appUpdateInfo -> {
                    // clientVersionStalenessDays is an Integer that can be null, so it is
                    // null-checked before unboxing; e.g. 0 days fails and 1 day passes with
                    // DAYS_FOR_FLEXIBLE_UPDATE = 1.
                    if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                            && appUpdateInfo.clientVersionStalenessDays() != null
                            && appUpdateInfo.clientVersionStalenessDays() >= DAYS_FOR_FLEXIBLE_UPDATE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    gameActivity,
                                    REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Exposes the live manager, so callers share the listeners registered here.
     */
    public AppUpdateManager getUpdateManager() {
        return appUpdateManager;
    }

}
