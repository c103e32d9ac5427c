/*
 * Receives the broadcast that NotificationsScheduler's alarm fires and turns its extras into a
 * posted notification. onReceive makes sure "main_channel" exists, then reads the title, text and
 * NOTIFICATION_ID. It builds a tap intent that opens GameActivity and carries that id back, where
 * NotificationsScheduler picks it up.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.quanevo.bfg.placeholder.GameActivity

class NotificationPublisher: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if ((context != null) && (intent != null)) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val channel = NotificationChannel(
                "main_channel",
                context.packageName + " notification",
                importance
            )
            channel.description = "Notifications from " + context.packageName
            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every broadcast.
            notificationManager.createNotificationChannel(channel)

            val title = intent.getStringExtra("NOTIFICATION_TITLE")
            val text = intent.getStringExtra("NOTIFICATION_TEXT")
            val notifId = intent.getStringExtra("NOTIFICATION_ID")

            val notifIntent = Intent(context, GameActivity::class.java)
            notifIntent.action = Intent.ACTION_MAIN
            notifIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            notifIntent.putExtra("NOTIFICATION_ID", notifId)

            // The current time, truncated to Int, serves as the request code, which makes each tap
            // PendingIntent distinct, so each keeps its own NOTIFICATION_ID extra.
            val pendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), notifIntent, PendingIntent.FLAG_IMMUTABLE) //open activity on tap

            val builder = NotificationCompat.Builder(context, "main_channel")
                .setSmallIcon(com.quanevo.mf.R.mipmap.dg_launcher)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)

            val notification = builder.build()
            // Fixed id 0: a new notification replaces the one still shown.
            val id = 0

            notificationManager.notify(id, notification)
        }
    }

}
