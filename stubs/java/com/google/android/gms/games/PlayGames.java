/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2):
 * not served by any registry here; only the members the game calls. Nobody is signed in unless a
 * test calls PlayGames.setSignedInPlayerForTest(..).
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    /** Id of the signed-in player; null means nobody is signed in (no Play Games app here). */
    private static String signedInPlayerId;

    private PlayGames() {}

    /** Stand-in only: a test makes this player the signed-in one (null signs out). */
    public static void setSignedInPlayerForTest(String playerId) {
        signedInPlayerId = playerId;
    }

    private static boolean signedIn() {
        return PlayGamesSdk.isInitialized() && signedInPlayerId != null;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(signedIn()));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                // Without the Play Games app the sign-in flow ends without a signed-in player.
                return Tasks.forResult(new AuthenticationResult(signedIn()));
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return () -> signedIn()
                ? Tasks.forResult(signedInPlayerId)
                : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
