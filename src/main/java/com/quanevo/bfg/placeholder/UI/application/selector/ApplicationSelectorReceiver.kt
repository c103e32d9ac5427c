/*
 * Receives the chooser callback broadcast that ShareDialog sets up; it only checks that the intent
 * carries extras and logs a stack trace and a message when it does not.
 */
package com.quanevo.bfg.placeholder.UI.application.selector

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import java.util.Objects

// Внимание! Работает только для Android >= 5.1
class ApplicationSelectorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Throws when the chooser callback arrives without extras
            val extras: Bundle = Objects.requireNonNull(intent.extras)
            extras.isEmpty
        } catch (e: Exception) {
            // Catching Exception keeps any failure here from escaping onReceive.
            e.printStackTrace()
            Log.d("ApplicationSelectorReceiver","Error: collection is null! Please, debugging.\n${Unit}");
        }
    }
}
