/*
 * Runs Google Sign-In from the game activity and reports the outcome to the game as native
 * messages. A singleton, built on first use, holds sign-in options that ask for an ID token and
 * email, plus a client built from them. Login starts the sign-in activity, and the result returns
 * through onActivityResult to handleSignInResult. That method pushes 9200 with the ID token or
 * 9300 with the status code. A cancelled sign-in sends nothing, and logout pushes 9400.
 */
package com.quanevo.shell.Auth

import android.content.Intent
import android.util.Log
import com.quanevo.bfg.placeholder.auth.AUTH_TYPE
import com.quanevo.auth.IAuthStarter
import com.quanevo.bfg.placeholder.GameActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import kotlin.jvm.JvmStatic

class GoogleAuth : IAuthStarter {

    companion object {

        private var m_instance: GoogleAuth? = null

        val instance: GoogleAuth?
            get() {
                if (m_instance == null) {
                    // Assigned before init runs, so the signInOptions() call inside init
                    // gets this object back instead of building a second one.
                    m_instance = GoogleAuth()
                    m_instance?.init()
                }
                return m_instance
            }

        /**
         * These companion functions go through instance.
         */
        @JvmStatic
        fun signInClient(): GoogleSignInClient? {
            return instance?.mGoogleSignInClient
        }

        @JvmStatic
        fun signInOptions(): GoogleSignInOptions? {
            return instance?.gso
        }
    }

    private var m_loginButton: SignInButton? = null
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var gso: GoogleSignInOptions? = null

    override fun login() {
        val signInIntent: Intent? = signInClient()?.signInIntent
        // The intent is started with request code 0, and the activity must route the result back
        // to onActivityResult below.
        GameActivity.getGameActivity().startActivityForResult(signInIntent, 0)
    }

    override fun logout() {
        // Builds a fresh client from the shared options instead of reusing mGoogleSignInClient;
        // signOut returns a task that is not awaited, so 9400 is pushed before sign-out finishes.
        GoogleSignIn.getClient(
            GameActivity.getGameActivity(),
            signInOptions()!!
        ).signOut()
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(9400)
    }

    private fun init() {
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()

        mGoogleSignInClient =
            GoogleSignIn.getClient(GameActivity.getGameActivity(), signInOptions()!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Neither requestCode nor resultCode is checked, so every result routed here is parsed as
        // a sign-in.
        val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
        handleSignInResult(task)
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when the task failed, which sends control to the catch
            // block.
            val account = completedTask.getResult(ApiException::class.java)

            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                9200,
                AUTH_TYPE.GOOGLE.value.toString(),
                account.idToken
            )

        } catch (e: ApiException) {
            // A user cancel returns quietly, as FacebookAuth's onCancel does.
            if(e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
                return
            }
            // The status code goes into the text, so a status of 10 yields "signInResult:failed
            // code=10".
            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                9300,
                AUTH_TYPE.GOOGLE.value.toString(),
                "signInResult:failed code=" + e.statusCode
            )
            Log.w("GOOGLE", "signInResult:failed code=" + e.statusCode)
        }
    }
}
