/*
 * Contract each provider keeps so StarterAuth can drive login, logout and activity results.
 */
package com.quanevo.auth

import android.content.Intent

interface IAuthStarter {
    fun login()
    fun logout()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
