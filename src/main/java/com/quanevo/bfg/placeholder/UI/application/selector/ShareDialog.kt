/*
 * Opens the system chooser to share plain text and asks the chooser to broadcast to
 * ApplicationSelectorReceiver once the user picks a target.
 */
package com.quanevo.bfg.placeholder.UI.application.selector

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent

class ShareDialog {
    companion object {
        @JvmStatic
        fun showShareDialogInternal(activity: Activity, textToShare: String) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
            // PendingIntent, updating its extras instead of adding another.
            val callbackIntent = PendingIntent.getBroadcast(
                activity,
                0,
                Intent(activity, ApplicationSelectorReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("text/plain")
            shareIntent.putExtra(Intent.EXTRA_TEXT,textToShare)
            // The IntentSender passed as the third createChooser argument is what sends the
            // callback broadcast after a choice.
            activity.startActivity(
                Intent.createChooser(
                    shareIntent,
                    "title",
                    callbackIntent.intentSender
                )
            )
        }
    }
}
