/*
 * Posts one notification that reopens the app through its launcher intent, logged as following a
 * background game download. createAndShowPush gets the launch intent and wraps it in a
 * PendingIntent. It builds the notification on the "main_channel" channel, which
 * NotificationPublisher also creates, and posts it under the fixed NOTIFICATION_ID, so a new push
 * replaces one still shown.
 */
package com.quanevo.bfg.placeholder.downloads

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.quanevo.bfg.placeholder.App
import com.quanevo.cc5.R

class PushFactory {
    companion object {
        private const val TAG = "PushFactory"
        val NOTIFICATION_ID = 101
        @JvmStatic
        fun createAndShowPush(textTitle: String?, textContent: String?) {
            val intent =
                App.getApp().packageManager.getLaunchIntentForPackage(App.getApp().packageName)
            if (intent != null) {
                // Clearing the package leaves the component set by the launcher intent, so the
                // activity is still targeted by class name.
                intent.setPackage(null)
                // Assigning replaces the launcher's flags; SINGLE_TOP reuses the activity when it
                // is already on top instead of stacking a new copy.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                var pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT
                // From API 30 the flag is assigned, not combined, so only FLAG_IMMUTABLE is
                // passed; below that only FLAG_UPDATE_CURRENT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE
                }
                // Request code 0 with the same launch intent yields the same PendingIntent on
                // every call.
                val pendingIntent = PendingIntent.getActivity(
                    App.getApp(), 0, intent, pendingIntentFlag
                )
                val builder = NotificationCompat.Builder(App.getApp(), "main_channel")
                    .setSmallIcon(R.drawable.ic_icon_on_any_device)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(textTitle)
                    .setContentText(textContent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                val notificationManager = NotificationManagerCompat.from(App.getApp())
                val notification = builder.build()
                // From API 33, without POST_NOTIFICATIONS the notify call is skipped, but the
                // success line below is still logged. Below API 33 the permission does not exist.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(
                        App.getApp(),
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    notificationManager.notify(NOTIFICATION_ID, notification)
                }
                Log.d(TAG, "Successful create push after background download game")
            } else {
                Log.e(TAG,"Error create push after background download game")
            }
        }
    }
}
