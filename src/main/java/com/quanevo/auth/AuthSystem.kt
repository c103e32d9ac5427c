/*
 * Static entry points, marked @JvmStatic for callers outside Kotlin, that turn an integer code
 * into an AUTH_TYPE and hand it to StarterAuth login or logout inside a block run through
 * GameActivity's runOnUiThread.
 */
package com.quanevo.auth

import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.auth.AUTH_TYPE

class AuthSystem {
    companion object {
        /**
         * Maps 1, 2 and 3 to EMAIL, FACEBOOK and GOOGLE; any other code, such as 0 or 7, falls
         * through to NONE.
         */
        private fun castIntToAuthType(typeSocial: Int): AUTH_TYPE {
            var type = AUTH_TYPE.NONE
            when (typeSocial) {
                1 -> type = AUTH_TYPE.EMAIL
                2 -> type = AUTH_TYPE.FACEBOOK
                3 -> type = AUTH_TYPE.GOOGLE
            }

            return type
        }

        @JvmStatic
        fun loginRegisterViaSocial(typeSocial: Int) {
            // runOnUiThread posts the block when called from another thread and runs it at once
            // when already on the UI thread.
            GameActivity.getGameActivity().runOnUiThread {
                val type = castIntToAuthType(typeSocial)
                StarterAuth.login(type)
            }
        }

        @JvmStatic
        fun logoutRegisterViaSocial(typeSocial: Int) {
            GameActivity.getGameActivity().runOnUiThread {
                val type = castIntToAuthType(typeSocial)
                StarterAuth.logout(type)
            }
        }
    }
}
