/*
 * Contract each sign-in provider implements so StarterAuth can drive it.
 */
package com.quanevo.bfg.placeholder.auth

import android.content.Intent

interface IAuthStarter {
    fun login()
    fun logout()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun getUserEmail(): String
}
