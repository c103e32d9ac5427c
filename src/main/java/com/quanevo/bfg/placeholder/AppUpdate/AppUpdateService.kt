/*
 * Chooses an in-app update implementation from StorePlatform.storePlatformType when constructed,
 * then forwards update queries and activity callbacks to it. Google Play gets InAppUpdateManager
 * and RuStore gets RuStoreInAppUpdateManager. For any other store nothing is assigned, so calling
 * any member then throws UninitializedPropertyAccessException. The host activity is expected to
 * call the lifecycle methods at the matching points of its own lifecycle.
 */
package com.quanevo.bfg.placeholder.AppUpdate

import android.app.Application
import android.content.Intent
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.StorePlatform
import com.quanevo.bfg.placeholder.StorePlatform.StorePlatformType

class AppUpdateService(
    application: Application,
    quanevoGameActivity: GameActivity
) {

    private lateinit var appUpdateManager: IAppUpdateManager
    private lateinit var appUpdateActivityEvents: IAppUpdateActivityEvents

    init {
        when (StorePlatform.storePlatformType) {
            StorePlatformType.GOOGLE_PLAY -> {
                // One instance fills both fields, so update queries and lifecycle events reach the
                // same object and share its state.
                InAppUpdateManager(application, quanevoGameActivity).also {
                    appUpdateManager = it
                    appUpdateActivityEvents = it
                }
            }

            StorePlatformType.RUSTORE -> {
                RuStoreInAppUpdateManager(quanevoGameActivity).also {
                    appUpdateManager = it
                    appUpdateActivityEvents = it
                }
            }

            else -> {
                // Other stores have no in-app update manager; the properties stay uninitialized
            }
        }
    }

    /**
     * The value comes from the chosen manager; for Google Play it stays false until the first
     * update-info request succeeds.
     */
    val isUpdateAvaliable: Boolean get() = appUpdateManager.isUpdateAvaliable

    val avaliableVersionCode: String? get() = appUpdateManager.avaliableVersionCode

    fun startUpdate() = appUpdateManager.startUpdate()

    /**
     * These calls only relay the host activity's callbacks, so they must be invoked from the
     * activity's matching methods.
     */
    fun onStart() = appUpdateActivityEvents.onStart()

    fun onResume() = appUpdateActivityEvents.onResume()

    fun onDestroy() = appUpdateActivityEvents.onDestroy()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        appUpdateActivityEvents.onActivityResult(requestCode, resultCode, data)
}
