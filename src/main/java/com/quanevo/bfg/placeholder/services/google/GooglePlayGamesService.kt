package com.quanevo.bfg.placeholder.services.google

import android.util.Log
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.billing.ActivityObserver

/**
 * Play Games (v2) sign-in for the game activity. When the activity is created it asks whether the
 * player is signed in; if not, it asks the player once through the Play Games sign-in. With a
 * signed-in player it reads the player id and then calls onSignedIn (GameActivity makes that id
 * the billing customer id). Without one, playerId stays null and onSignedIn is never called.
 */
class GooglePlayGamesService(
    private val gameActivity: GameActivity,
    private val onSignedIn: () -> Unit
) : ActivityObserver() {

    var playerId: String? = null
        private set

    override fun onCreate() {
        // Play Games v2 signs the player in by itself at launch; this reads the outcome.
        val signInClient = PlayGames.getGamesSignInClient(gameActivity)
        signInClient.isAuthenticated().addOnCompleteListener { task ->
            if (isSignedIn(task)) {
                loadPlayerId()
            } else {
                // The automatic sign-in did not succeed, so the player is asked once.
                signInClient.signIn().addOnCompleteListener { signInTask ->
                    if (isSignedIn(signInTask)) {
                        loadPlayerId()
                    } else {
                        Log.d(TAG, "Play Games: player not signed in")
                    }
                }
            }
        }
    }

    private fun isSignedIn(task: Task<AuthenticationResult>): Boolean {
        return task.isSuccessful && task.result.isAuthenticated()
    }

    private fun loadPlayerId() {
        PlayGames.getPlayersClient(gameActivity).getCurrentPlayerId()
            .addOnSuccessListener { id: String ->
                playerId = id
                onSignedIn()
            }
            .addOnFailureListener { e: Exception ->
                Log.w(TAG, "Play Games: player id not available: " + e.message)
            }
    }

    companion object {
        private const val TAG = "GooglePlayGamesService"
    }
}
