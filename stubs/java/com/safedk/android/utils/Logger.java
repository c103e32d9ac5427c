// Stand-in for SafeDK's Logger (com.safedk.android.utils): not served by any registry here;
// it writes SafeDK's debug lines to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "SafeDK";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
