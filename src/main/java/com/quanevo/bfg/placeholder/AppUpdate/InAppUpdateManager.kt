/*
 * Drives Google Play in-app updates through the Play Core AppUpdateManager. Construction creates
 * the manager for the game activity, requests update info once, registers an install-state
 * listener and attaches checkUpdateAvaliable. That check records availability and the version,
 * then pushes message 12000 to the native processor. startUpdate waits on the same cached task and
 * launches an immediate flow if allowed, otherwise a flexible one, and the outcome returns through
 * onActivityResult by request code. For flexible downloads, the listener and onResume show an
 * install snackbar; onDestroy removes the listener, and a failed flow ends in a prompt that exits
 * the app.
 */
package com.quanevo.bfg.placeholder.AppUpdate

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.mf.R
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE

class InAppUpdateManager(application: Application, gameActivity: GameActivity) :
    IAppUpdateManager, IAppUpdateActivityEvents {
    private val appContext: Context
    private var gameActivity: GameActivity?
    private val IMMEDIATE_UPDATE_REQUEST_CODE = 1867
    /**
     * These two request codes go to startUpdateFlowForResult and are matched in onActivityResult;
     * results with any other code are ignored there.
     */
    private val FLEXIBLE_UPDATE_REQUEST_CODE = 4244
    /**
     * Until the first info request succeeds, availability reads false and the version reads as the
     * empty string.
     */
    private var updateAvaliable: Boolean = false
    private var avaliableVersionCodeName: String = ""

    /**
     * Only DOWNLOADED and FAILED react; pending, downloading, installing and other states are
     * ignored.
     */
    private val listener = { state: InstallState ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate()
        } else if (state.installStatus() == InstallStatus.FAILED) {
            popupSnackbarForRetryUpdate()
        }
    }

    private var appUpdateManager: AppUpdateManager? = null
    /**
     * This cached task serves both checkUpdateAvaliable and startUpdate; only a cancelled flow
     * replaces it.
     */
    private var appUpdateInfoTask: Task<AppUpdateInfo>? = null

    init {
        this.appContext = application
        this.gameActivity = gameActivity

        // The update info is requested here. checkUpdateAvaliable and startUpdate reuse this task
        // until a cancelled flow replaces it; onResume asks for fresh info each time.
        appUpdateManager = this.gameActivity?.let { AppUpdateManagerFactory.create(it) }
        // The constructor's activity is non-null, so the manager is always created and the !!
        // holds.
        appUpdateInfoTask = appUpdateManager!!.appUpdateInfo
        // The listener is registered before any flow starts, so flexible download progress is seen
        // from the first update; onDestroy removes it.
        appUpdateManager?.registerListener(listener)

        // The check only attaches a listener, so its result may arrive after construction has
        // finished.
        checkUpdateAvaliable()
    }

    val updateManager: AppUpdateManager?
        get() = appUpdateManager

    override val isUpdateAvaliable: Boolean
        get() = updateAvaliable

    override val avaliableVersionCode: String
        get() = avaliableVersionCodeName

    /**
     * FakeAppUpdateManager from Play Core's testing package simulates the store; this one offers
     * version code 160 as available.
     */
    protected fun createFakeUpdateManager(context: Activity?): FakeAppUpdateManager {
        val fakeAppUpdate = FakeAppUpdateManager(context)
        fakeAppUpdate.setUpdateAvailable(160)

        return fakeAppUpdate
    }

    /**
     * Displays the snackbar notification and call to action.
     * Needed only for flexible app update
     */
    override fun popupSnackbarForCompleteUpdate() {
        // The action calls completeUpdate, which installs the downloaded flexible update and
        // restarts the app.
        if (appUpdateManager != null && this.gameActivity != null) {
            val gameActivity: GameActivity = this.gameActivity!!
            val rootView = gameActivity.findViewById<View>(android.R.id.content)
                .rootView
            val snackbar = Snackbar.make(rootView, R.string.update_complete_message, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(
                com.tapjoy.sdk.R.string.ok
            ) { appUpdateManager!!.completeUpdate() }

            snackbar.setActionTextColor(
                gameActivity.resources.getColor(R.color.colorPrimary)
            )
            snackbar.show()
        }
    }

    /**
     * Each call adds another success listener to the cached task. Only UPDATE_AVAILABLE counts as
     * available, so a developer-triggered update in progress reads as false. An available version
     * code of 160 is stored as "160" and pushed with message 12000.
     */
    fun checkUpdateAvaliable() {
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            updateAvaliable = (appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE)
            avaliableVersionCodeName = appUpdateInfo.availableVersionCode().toString()
            // The native message goes through the static GameActivity accessor, not through the
            // stored field.
            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                12000, avaliableVersionCodeName
            )
        }
    }

    /**
     * Starts an immediate or flexible update, whichever the platform allows.
     */
    override fun startUpdate() {
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            when (appUpdateInfo.updateAvailability()) {
                // An immediate update is preferred; if neither type is allowed, nothing starts.
                UPDATE_AVAILABLE -> if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startImmediateUpdate(appUpdateInfo)
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    startFlexibleUpdate(appUpdateInfo)
                }

                // This resumes an immediate flow that is already running, so the user returns to
                // its blocking screen; UPDATE_NOT_AVAILABLE and UNKNOWN start nothing.
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> startImmediateUpdate(
                    appUpdateInfo
                )
            }
        }
    }

    /**
     * The flow runs on the stored activity, and its result arrives in onActivityResult with code
     * 1867.
     */
    private fun startImmediateUpdate(appUpdateInfo: AppUpdateInfo) {
        if (this.updateManager != null) this.updateManager!!.startUpdateFlowForResult(
            appUpdateInfo,
            AppUpdateType.IMMEDIATE,
            this.gameActivity!!,
            IMMEDIATE_UPDATE_REQUEST_CODE
        )
    }

    /**
     * A flexible flow downloads in the background and reports progress to the listener; its result
     * arrives with code 4244.
     */
    private fun startFlexibleUpdate(appUpdateInfo: AppUpdateInfo) {
        if (this.updateManager != null) this.updateManager!!.startUpdateFlowForResult(
            appUpdateInfo,
            AppUpdateType.FLEXIBLE,
            this.gameActivity!!,
            FLEXIBLE_UPDATE_REQUEST_CODE
        )
    }

    /**
     * Checks that the update is not stalled during 'onResume()'.
     * However, you should execute this check at all app entry points.
     */
    override fun onResume() {
        // Checks that the update is not stalled during 'onResume()'.
        // However, you should execute this check at all app entry points.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // Update info is requested anew on every resume, not taken from the cached task. A
                // download that finished while the activity was paused therefore still gets the
                // install prompt.
                popupSnackbarForCompleteUpdate()
            }
        }
    }

    /**
     * Needed only for FLEXIBLE update
     */
    override fun onDestroy() {
        // This undoes the single registration made at construction.
        if (appUpdateManager != null) {
            appUpdateManager!!.unregisterListener(listener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == IMMEDIATE_UPDATE_REQUEST_CODE || requestCode == FLEXIBLE_UPDATE_REQUEST_CODE) {
            // A failure shows a non-cancelable dialog whose only button exits the app. A cancel
            // replaces the cached task, so the next check or startUpdate sees fresh info.
            // RESULT_OK changes nothing.
            if (resultCode == RESULT_IN_APP_UPDATE_FAILED) {
                AlertDialog.Builder(gameActivity)
                    .setTitle(R.string.update_failed_title)
                    .setMessage(R.string.update_failed_message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // exit app
                                gameActivity!!.finishAffinity()
                                // The process ends right after the task's activities are finished.
                                System.exit(0)
                            }
                        })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
            } else if (resultCode == RESULT_CANCELED) {
                // Refresh the update info after the user cancelled the flow
                appUpdateInfoTask = if (this.updateManager != null) this.updateManager!!
                    .appUpdateInfo else null
            }
        }
    }
}
