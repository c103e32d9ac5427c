/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2):
 * not served by any registry here; only the members the game calls. Nobody is signed in unless a
 * test calls PlayGames.setSignedInPlayerForTest(..).
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private static Context appContext;

    private PlayGamesSdk() {}

    /** Must run once (App.onCreate) before the clients are used; they answer "not signed in" otherwise. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    static boolean isInitialized() {
        return appContext != null;
    }
}
