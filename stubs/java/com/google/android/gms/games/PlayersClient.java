/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2):
 * not served by any registry here; only the members the game calls. Nobody is signed in unless a
 * test calls PlayGames.setSignedInPlayerForTest(..).
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    Task<String> getCurrentPlayerId();
}
