// Stand-in for SafeDK's DexBridge (com.safedk.android.internal): not served by any registry here;
// SafeDK's hook before the Application's onCreate. SafeDK itself is not in this build, so the hook
// only records in the log which application is starting.
package com.safedk.android.internal;

import android.content.Context;

import com.safedk.android.utils.Logger;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context application) {
        Logger.d("SafeDK: appClassOnCreateBefore " + application.getClass().getName());
    }
}
