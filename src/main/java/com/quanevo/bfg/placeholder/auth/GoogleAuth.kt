/*
 * Google sign-in that reports its outcome to the game's native message processor. getInstance
 * creates the singleton, whose init builds options asking for an ID token for server_client_id and
 * the email, plus a client built from them. login takes the sign-in intent from the singleton's
 * client and passes it to the activity's launchSignInActivity. The activity must send the result
 * back through onActivityResult, which pushes 9200 with the provider code and ID token on success.
 * It pushes 9300 with an empty detail on cancel, or a failure text otherwise. logout signs out
 * through a fresh client and pushes 9400.
 */
package com.quanevo.bfg.placeholder.auth

import android.content.Intent
import android.util.Log
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.mf.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import kotlin.jvm.JvmStatic

class GoogleAuth: IAuthStarter{
    companion object {
        private var m_instance: GoogleAuth? = null

       public fun getInstance(): GoogleAuth? {
            if (m_instance == null) {
                m_instance = GoogleAuth()
                // m_instance is assigned before init runs, so init's call to signInOptions gets
                // this instance back instead of creating another one.
                m_instance?.init()
            }
            return m_instance
        }

        @JvmStatic
        fun signInClient(): GoogleSignInClient? {
            return getInstance()?.mGoogleSignInClient
        }

        @JvmStatic
        fun signInOptions(): GoogleSignInOptions? {
            return getInstance()?.gso
        }
    }


    private var m_loginButton: SignInButton? = null
    private var gso: GoogleSignInOptions? = null
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mUserEmail: String = ""
 
     override fun login() {
         // If no client is available the intent is null, and null is what the activity receives.
         val signInIntent: Intent? = signInClient()?.getSignInIntent()
         GameActivity.getGameActivity().launchSignInActivity(signInIntent)
    }
 
     override fun logout() {
         // Builds a new client from the singleton's options on each call. The !! throws if the
         // options were never built.
         var googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(GameActivity.getGameActivity(), signInOptions()!!)
         googleSignInClient.signOut();
         GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(9400)
    }

    override fun getUserEmail(): String {
        return mUserEmail;
    }
 
    override fun onActivityResult(requestCode:Int, resultCode: Int, data: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        handleSignInResult(task)
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in did not succeed, which sends control to
            // the catch block.
            val account = completedTask.getResult(ApiException::class.java)
            // The provider code goes as text, so GOOGLE is sent as "3".
            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(9200, AUTH_TYPE.GOOGLE.value.toString(), account.idToken)
            // email is nullable, and toString on null stores the text "null".
            mUserEmail = account.email.toString()

        } catch (e: ApiException) {
            // A cancel sends an empty detail, so the receiver can tell it apart from a failure,
            // which carries text.
            if( e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(9300, AUTH_TYPE.GOOGLE.value.toString(), "")
                }
            else {
                // For example, status code 7 sends "signInResult:failed code=7".
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(9300, AUTH_TYPE.GOOGLE.value.toString(), "signInResult:failed code=" + e.statusCode)
                Log.w("GOOGLE", "signInResult:failed code=" + e.statusCode)
            }
        }
    }


    private fun init(){
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameActivity.getGameActivity().getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build()

        mGoogleSignInClient = GoogleSignIn.getClient(GameActivity.getGameActivity(), signInOptions()!!)
    }
}
