/*
 * Drives Facebook login through a hidden LoginButton in the game activity and reports the outcome
 * to the game as native messages. A singleton, built on first use, owns the CallbackManager and
 * the button. Login clicks the button, and the activity must hand its result to onActivityResult,
 * which passes it to the CallbackManager. The callback registered in init then pushes 9200 with
 * the auth type and token on success, or 9300 with an error text on failure. Logout clears the SDK
 * session and pushes 9400.
 */
package com.quanevo.shell.Auth

import android.content.Intent
import android.util.Log
import com.quanevo.bfg.placeholder.auth.AUTH_TYPE
import com.quanevo.auth.IAuthStarter
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.mf.R
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookGraphResponseException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import org.json.JSONException

class FacebookAuth : IAuthStarter, com.quanevo.bfg.placeholder.auth.IAuthStarter {

    companion object {

        private var m_instance: FacebookAuth? = null

        /**
         * Built and initialised on first read, then cached, so init runs once and every companion
         * call shares this object; the first read must come after the game activity's layout holds
         * the hidden button.
         */
        val instance: FacebookAuth?
            get() {
                if (m_instance == null) {
                    m_instance = FacebookAuth()
                    m_instance?.init()
                }
                return m_instance
            }

        @JvmStatic
        fun callbackManager(): CallbackManager? {
            return instance?.m_CallbackManager
        }
    }

    private var m_CallbackManager: CallbackManager? = null
    private var m_loginButton: LoginButton? = null

    override fun login() {
        // Clicks the singleton's button rather than this object's, and throws if the button was
        // never found.
        instance?.m_loginButton!!.performClick()
    }

    override fun logout() {
        LoginManager.getInstance().logOut()
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(9400)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The activity must call this from its own result handler, or the callback registered in
        // init never fires.
        callbackManager()?.onActivityResult(requestCode, resultCode, data)
    }

    // The login reads no profile, so there is no email to give (as in the other FacebookAuth).
    override fun getUserEmail(): String {
        return ""
    }

    private fun init(){
        m_CallbackManager = CallbackManager.Factory.create()
        // findViewById gives null if the current layout lacks this id, and the !! on the next use
        // then throws.
        m_loginButton = GameActivity.getGameActivity().findViewById(R.id.goneLoginBtnWithFacebook)

        m_CallbackManager = CallbackManager.Factory.create()
        m_loginButton!!.setReadPermissions("email", "public_profile")

        m_loginButton!!.registerCallback(m_CallbackManager!!, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Each of the three caught exceptions is reported with the same 9300 message as
                // onError, so the game sees a single failure path.
                try {
                    val token: AccessToken = loginResult.accessToken
                    GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                        9200,
                        AUTH_TYPE.FACEBOOK.value.toString(),
                        token.token)

                } catch (e: FacebookGraphResponseException) {
                    GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                        9300,
                        AUTH_TYPE.FACEBOOK.value.toString(),
                        e.message.toString()
                    )
                    Log.e("error", e.message.toString())
                } catch (e: JSONException) {
                    GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                        9300,
                        AUTH_TYPE.FACEBOOK.value.toString(),
                        e.message.toString()
                    )
                    Log.e("error", e.message.toString())
                } catch (e: NullPointerException) {
                    GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                        9300,
                        AUTH_TYPE.FACEBOOK.value.toString(),
                        e.message.toString()
                    )
                    Log.e("error", e.message.toString())
                }
            }

            // A cancelled login pushes nothing, so the game gets no reply.
            override fun onCancel() {

            }

            override fun onError(error: FacebookException) {
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                    9300,
                    AUTH_TYPE.FACEBOOK.value.toString(),
                    error.message.toString()
                )
                Log.e("error", error.message.toString())
            }
        })
    }
}
