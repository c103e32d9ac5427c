/*
 * Static entry points for the provider's integer code, exposed through @JvmStatic. Each one turns
 * the code into an AUTH_TYPE and forwards login, logout or the email query to StarterAuth. Login
 * and logout are posted to the activity's UI thread, so they return before the provider starts.
 * getUserEmail runs on the caller's thread.
 */
package com.quanevo.bfg.placeholder.auth

import com.quanevo.bfg.placeholder.GameActivity
import kotlin.jvm.JvmStatic

class AuthSystem {

    companion object {
        @JvmStatic
        fun loginRegisterViaSocial (typeSocial: Int){
            GameActivity.getGameActivity().runOnUiThread {
                StarterAuth.login(castIntToAuthType(typeSocial))
            }
        }

        @JvmStatic
        fun logoutRegisterViaSocial (typeSocial: Int){
            GameActivity.getGameActivity().runOnUiThread {
                StarterAuth.logout(castIntToAuthType(typeSocial))
            }
        }

        @JvmStatic
        fun getUserEmail(): String {
            return StarterAuth.getUserEmail()
        }

        // Values match TypeSocial; anything else maps to NONE
        private fun castIntToAuthType (typeSocial: Int) : AUTH_TYPE {

            var authType = AUTH_TYPE.NONE

            // For example, 3 gives GOOGLE. A code of 1 gives EMAIL, which StarterAuth has no
            // provider for, so login only records it as the current type.
            when (typeSocial) {
                1        -> {  authType = AUTH_TYPE.EMAIL    }
                2        -> {  authType = AUTH_TYPE.FACEBOOK    }
                3   -> {  authType = AUTH_TYPE.GOOGLE }
            }

            return authType
        }
    }


}
