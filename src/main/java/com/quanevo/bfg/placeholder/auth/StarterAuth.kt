/*
 * Dispatches auth calls to a provider picked by AUTH_TYPE from a fixed map of Facebook and Google
 * entries. login records its type as current, and later activity results and email lookups go to
 * that provider. logout uses the type it is given. A type with no entry turns each call into a
 * no-op.
 */
package com.quanevo.bfg.placeholder.auth

import android.content.Intent
import kotlin.jvm.JvmStatic

class StarterAuth {

    companion object {

        var currentLoginAuthSystem: AUTH_TYPE = AUTH_TYPE.NONE

        /**
         * Built when the companion is first used. The GoogleAuth here is not the getInstance
         * singleton: its login uses the singleton's client, but it returns the email that its own
         * onActivityResult stored.
         */
        val authMap = mapOf<AUTH_TYPE, IAuthStarter>(
                AUTH_TYPE.FACEBOOK to com.quanevo.shell.Auth.FacebookAuth(),
                AUTH_TYPE.GOOGLE to GoogleAuth()
        )

        @JvmStatic
        fun getUserEmail(): String {
            // With no provider for the current type, ?. gives null and toString returns "null";
            // NONE is one example.
            return authMap.get(currentLoginAuthSystem)?.getUserEmail().toString()
        }

        @JvmStatic
        fun login(type: AUTH_TYPE){
            currentLoginAuthSystem = type
            authMap.get(currentLoginAuthSystem)?.login()
        }

        @JvmStatic
        fun logout(type: AUTH_TYPE){
            authMap.get(type)?.logout()
        }

        @JvmStatic
        fun onActivityResult(requestCode:Int, resultCode: Int, data: Intent?){
            // Every result goes to the provider last passed to login, whatever the request code.
            authMap.get(currentLoginAuthSystem)?.onActivityResult(requestCode, resultCode, data)
        }
    }


}
