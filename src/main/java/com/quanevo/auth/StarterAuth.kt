/*
 * Routes login, logout and activity results to a per-provider IAuthStarter. login stores the
 * chosen type in the shared currentLoginAuthSystem, and onActivityResult later reads that field to
 * pick the provider, so login must come before the result it expects.
 */
package com.quanevo.auth

import android.content.Intent
import com.quanevo.bfg.placeholder.auth.AUTH_TYPE
import com.quanevo.shell.Auth.FacebookAuth
import com.quanevo.shell.Auth.GoogleAuth

class StarterAuth {
    companion object {
        /**
         * Only FACEBOOK and GOOGLE have entries; EMAIL and NONE find nothing, so the ?. calls
         * below do nothing for them.
         */
        val authMap = mapOf<AUTH_TYPE, IAuthStarter>(
            AUTH_TYPE.FACEBOOK to FacebookAuth(),
            AUTH_TYPE.GOOGLE to GoogleAuth(),
        )
        var currentLoginAuthSystem: AUTH_TYPE = AUTH_TYPE.NONE

        @JvmStatic
        fun login(type: AUTH_TYPE) {
            currentLoginAuthSystem = type
            authMap.get(currentLoginAuthSystem)?.login()
        }

        @JvmStatic
        fun logout(type: AUTH_TYPE) {
            // logout leaves currentLoginAuthSystem unchanged.
            authMap.get(type)?.logout()
        }

        @JvmStatic
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            authMap[currentLoginAuthSystem]?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
