/*
 * Wraps the RuStore update manager so the game can ask whether an update exists, start it and
 * finish installing it. On construction it registers an install-state listener and runs one
 * availability check. The check's callback caches three fields, which isUpdateAvaliable,
 * avaliableVersionCode and startUpdate then read. The install listener shows snackbars: one lets
 * the user finish the install, the other offers a retry. onDestroy must be called to unregister
 * the listener that init registered.
 */
package com.quanevo.bfg.placeholder.AppUpdate

import android.util.Log
import android.view.View
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.mf.R
import com.google.android.material.snackbar.Snackbar
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import ru.rustore.sdk.appupdate.manager.factory.RuStoreAppUpdateManagerFactory
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState

class RuStoreInAppUpdateManager (quanevoGameActivity: GameActivity): IAppUpdateManager, IAppUpdateActivityEvents {

    /**
     * Kept nullable so popupSnackbarForCompleteUpdate can check it before use.
     */
    private var quanevoGameActivity: GameActivity? = quanevoGameActivity
    private val TAG = "RuStoreInAppUpdateManager"
    private var updateAvailability = false
    private var availableVersionCodeName = ""
    private var appUpdateInfo: AppUpdateInfo? = null

    private fun checkUpdateAvailability(){
        appUpdateManager
            .getAppUpdateInfo()
            .addOnSuccessListener { result: AppUpdateInfo ->
                // 2 is the SDK's "update available" state
                if (result.updateAvailability == 2) {
                    // These are set only when an update is reported. A later check that finds none
                    // clears them.
                    updateAvailability = true
                    // Turns the numeric code into text; for example 42 becomes "42".
                    availableVersionCodeName = "" + result.availableVersionCode
                    // Cached so startUpdate has the info object the update flow requires.
                    appUpdateInfo = result
                } else {
                    updateAvailability = false
                    availableVersionCodeName = ""
                    appUpdateInfo = null
                }
            }
            .addOnFailureListener { throwable: Throwable ->
                Log.e(TAG, ": Error while checking update availability - "+throwable.message)
            }
    }

    // Install status codes as reported by the RuStore SDK
    private val installListener: (InstallState) -> Unit = { state ->
        if (state.installStatus == 1) {
            // Status 1 offers to complete the install; status 3 offers a retry; every other status
            // is ignored.
            popupSnackbarForCompleteUpdate()
        }
        else if (state.installStatus == 3){
            popupSnackbarForRetryUpdate()
        }
    }
    private val appUpdateManager: RuStoreAppUpdateManager = RuStoreAppUpdateManagerFactory.create(quanevoGameActivity)
    /**
     * Property initializers and init blocks run in textual order, so this block has to stay below
     * appUpdateManager. Placed above it, registerListener would run on an uninitialized property.
     */
    init {
        appUpdateManager.registerListener(installListener);
        checkUpdateAvailability()
    }

    // Displays the snackbar notification and call to action.
    override fun popupSnackbarForCompleteUpdate() {
        if(quanevoGameActivity == null)
            return

        // LENGTH_INDEFINITE keeps the message on screen until the user taps the action. The view
        // comes from the static game activity, but the color comes from the stored one.
        val snackbar =
                Snackbar.make(
                        GameActivity.getGameActivity().findViewById<View>(android.R.id.content).rootView,
                        R.string.update_complete_message,
                        Snackbar.LENGTH_INDEFINITE)
        // Tapping the action asks the SDK to finish installing the downloaded update.
        snackbar.setAction(com.tapjoy.sdk.R.string.ok) { appUpdateManager.completeUpdate() }
        snackbar.setActionTextColor(quanevoGameActivity!!.getResources().getColor(R.color.colorPrimary))
        snackbar.show()
    }
    override val isUpdateAvaliable: Boolean get() {
        return updateAvailability
    }

    override val avaliableVersionCode: String get() {
        return availableVersionCodeName
    }

    override fun startUpdate() {
        // Does nothing until a check has reported an update and cached its info.
        if(this.appUpdateInfo == null)
            return
        appUpdateManager.startUpdateFlow(appUpdateInfo!!, AppUpdateOptions.Builder().appUpdateType(1).build())
                .addOnSuccessListener { _: Int ->
                    Log.d(TAG, ": start update")
                    // Rechecks after the flow starts so the cached availability fields are
                    // refreshed.
                    checkUpdateAvailability()
                }
                .addOnFailureListener { throwable: Throwable ->
                    Log.e(TAG, ": error while starting update - "+throwable.message)
                }
    }

    override fun onDestroy() {
        // installListener is a val, so this is the same lambda reference that init registered.
        appUpdateManager.unregisterListener(installListener);
    }
}
