/*
 * Facebook sign-in built around a hidden LoginButton in the game layout. The first getInstance
 * call creates the singleton, and init finds the button, asks it for the email and public_profile
 * permissions and creates a callback manager. login clicks that button so the SDK runs its own
 * flow, and activity results go to the singleton's callback manager. logout signs out of
 * LoginManager and pushes message 9400 to the native processor. getUserEmail always returns an
 * empty string.
 */
package com.quanevo.bfg.placeholder.auth

import android.content.Intent
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.mf.R
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import kotlin.jvm.JvmStatic

class FacebookAuth: IAuthStarter {
    companion object{
        private var m_instance: FacebookAuth? = null

        fun getInstance(): FacebookAuth? {
            if (m_instance == null) {
                m_instance = FacebookAuth()
                m_instance?.init()
            }
            return m_instance
        }

        @JvmStatic
        fun callbackManager(): CallbackManager? {
            return getInstance()?.m_CallbackManager
        }
    }

    private var m_loginButton: LoginButton? = null
    private var m_CallbackManager: CallbackManager? = null



    override fun login() {
        // Goes through the singleton, so any instance clicks the same button. It throws if init
        // found no button.
        getInstance()?.m_loginButton!!.performClick()
    }

    override fun logout() {
        LoginManager.getInstance().logOut();
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(9400)
    }

    private fun init(){
        m_CallbackManager = CallbackManager.Factory.create()

        // The cast throws if the layout has no view with this id or the view is not a LoginButton.
        // The activity's content view must therefore be set first.
        m_loginButton = GameActivity.getGameActivity().findViewById(R.id.goneLoginBtnWithFacebook) as LoginButton
        m_CallbackManager = CallbackManager.Factory.create()

        m_loginButton!!.setReadPermissions("email", "public_profile")
    }

    override fun onActivityResult(requestCode:Int, resultCode: Int, data: Intent?) {
        // Uses the singleton's manager whichever instance receives the result.
        callbackManager()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getUserEmail(): String {
        return ""
    }

}
