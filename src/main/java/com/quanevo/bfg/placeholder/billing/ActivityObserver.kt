package com.quanevo.bfg.placeholder.billing

import android.content.Intent

/**
 * A part of the game that follows GameActivity's lifecycle. ActivityObservable forwards each
 * activity callback to every observer added to it; the defaults do nothing.
 */
open class ActivityObserver {
    open fun onCreate() {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onNewIntent(intent: Intent?) {}

    /**
     * Returns true when the observer handled Back.
     */
    open fun onBackPressed(): Boolean {
        return false
    }
}
