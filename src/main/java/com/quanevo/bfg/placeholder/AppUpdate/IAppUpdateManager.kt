/*
 * Contract for store-specific update managers: start an update, report availability and the
 * offered version, and prompt the user to install a downloaded update. The default retry prompt
 * shows an indefinite snackbar on the current GameActivity. Its OK action closes the activity task
 * and ends the process, so a failed update leaves the user only the option of quitting.
 */
package com.quanevo.bfg.placeholder.AppUpdate

import android.view.View
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.mf.R
import com.google.android.material.snackbar.Snackbar

interface IAppUpdateManager {
    fun startUpdate()
    fun popupSnackbarForCompleteUpdate()
    val isUpdateAvaliable: Boolean
    val avaliableVersionCode: String?

    fun popupSnackbarForRetryUpdate() {
        val rootView = GameActivity.getGameActivity().findViewById<View>(android.R.id.content)
            .rootView
        // The message stays until the action is tapped.
        val snackbar = Snackbar.make(rootView, R.string.update_failed_message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(
            com.tapjoy.sdk.R.string.ok
        ) {
            // finishAffinity closes every activity in this task, and System.exit(0) then ends the
            // process.
            GameActivity.getGameActivity().finishAffinity()
            System.exit(0)
        }

        snackbar.setActionTextColor(
            GameActivity.getGameActivity().resources.getColor(com.facebook.R.color.browser_actions_text_color)
        )
        snackbar.show()
    }
}
