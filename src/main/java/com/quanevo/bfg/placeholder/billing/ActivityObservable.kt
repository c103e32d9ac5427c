package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent

/**
 * Holds GameActivity's observers and forwards each lifecycle callback to all of them, in the order
 * they were added.
 */
class ActivityObservable(val activity: Activity) {
    private val observers: MutableList<ActivityObserver> = mutableListOf()

    fun addObserver(observer: ActivityObserver) {
        observers.add(observer)
    }

    fun onCreate() = observers.forEach { it.onCreate() }
    fun onStart() = observers.forEach { it.onStart() }
    fun onResume() = observers.forEach { it.onResume() }
    fun onPause() = observers.forEach { it.onPause() }
    fun onStop() = observers.forEach { it.onStop() }
    fun onDestroy() = observers.forEach { it.onDestroy() }
    fun onNewIntent(intent: Intent?) = observers.forEach { it.onNewIntent(intent) }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        observers.forEach { it.onActivityResult(requestCode, resultCode, data) }

    /**
     * Every observer hears Back; the result tells whether any of them handled it.
     */
    fun onBackPressed(): Boolean {
        var handled = false
        observers.forEach { if (it.onBackPressed()) handled = true }
        return handled
    }
}
