/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2):
 * not served by any registry here; only the members the game calls. Nobody is signed in unless a
 * test calls PlayGames.setSignedInPlayerForTest(..).
 */
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
