/*
 * Schedules and cancels local notifications through AlarmManager and reports taps on them to the
 * native game side. scheduleNotification sets an inexact wake-up alarm that broadcasts to
 * NotificationPublisher, and unscheduleNotification rebuilds a matching PendingIntent to cancel
 * it. Both do nothing unless BuildConfig.LOCAL_NOTIFICATION is set. As an ActivityObserver, the
 * instance reads NOTIFICATION_ID from GameActivity's launch or new intent and forwards it to the
 * game's native message processor.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.billing.ActivityObserver
import com.quanevo.cc5.BuildConfig

class NotificationsScheduler: ActivityObserver() {
    companion object staticFields {
        @JvmStatic
        fun cancelAllNotifications() {
            val service = App.getApp()
            val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes notifications already shown; alarms set by scheduleNotification stay
            // pending.
            notificationManager.cancelAll()
        }
        @JvmStatic
        fun scheduleNotification(
            startTimeSec: Long,
            windowLengthSec: Long,
            title: String,
            text: String,
            notifId: String
        ) {
            if (!BuildConfig.LOCAL_NOTIFICATION)
                return
            val service: App = App.getApp()
            val notificationIntent = Intent(service, NotificationPublisher::class.java)

            // An empty title adds no extra, so NotificationPublisher reads a null title.
            if (title.isNotEmpty())
                notificationIntent.putExtra("NOTIFICATION_TITLE", title)
            notificationIntent.putExtra("NOTIFICATION_TEXT", text)
            notificationIntent.putExtra("NOTIFICATION_ID", notifId)

            // Request code is notifId.hashCode(). Extras are not part of PendingIntent matching,
            // so the same notifId always maps to the same PendingIntent, which lets
            // unscheduleNotification find it; FLAG_UPDATE_CURRENT gives it this call's title and
            // text.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                service,
                notifId.hashCode(),
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val alarmManager = service.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // RTC_WAKEUP uses wall-clock time and wakes the device; the broadcast may fire
            // anywhere in the window, e.g. windowLengthSec 600 gives a 600000 ms window starting
            // at startTimeSec * 1000.
            alarmManager.setWindow(
                AlarmManager.RTC_WAKEUP,
                startTimeSec * 1000, //window start, wall-clock ms
                windowLengthSec * 1000, //window length, ms
                pendingIntent
            )
        }

        @JvmStatic
        fun unscheduleNotification(notifId: String) {
            if (!BuildConfig.LOCAL_NOTIFICATION)
                return
            val service: App = App.getApp()
            val notificationIntent = Intent(service, NotificationPublisher::class.java)
            notificationIntent.putExtra("NOTIFICATION_ID", notifId)
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                service,
                notifId.hashCode(),
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager =
                service.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancels only the pending alarm; a notification already posted stays visible.
            alarmManager.cancel(pendingIntent)
        }
    }

    override fun onCreate() {
        // Cold start from a tapped notification: the launch intent built by NotificationPublisher
        // carries NOTIFICATION_ID; a missing extra or activity gives an empty id and no callback.
        val intent = GameActivity.getGameActivity()?.intent
        val id: String = intent?.getStringExtra("NOTIFICATION_ID") ?: ""
        if (id.isNotEmpty()) {
            onNotificationClickCallback(id)
        }

    }

    /**
     * The tap intent uses FLAG_ACTIVITY_SINGLE_TOP, so when GameActivity is already on top the id
     * arrives here instead of through onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        val id: String = intent?.getStringExtra("NOTIFICATION_ID") ?: ""
        if (id.isNotEmpty())
            onNotificationClickCallback(id)
    }

    fun onNotificationClickCallback(notifId: String) {
        // 9000: notification clicked message for the native side
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
            9000,
            notifId
        )
    }
}
