/*
 * Logs a Base64 SHA digest of each signing certificate of the running app under the tag KeyHash,
 * to be read from logcat. A missing package or digest algorithm is caught and logged rather than
 * thrown, so callers get no result and no exception.
 */
package com.quanevo.auth

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class UtilsHashKeyGenerator {
    companion object {
        @JvmStatic
        fun getHashKey(context: Activity) {
            try {
                val info = context.packageManager.getPackageInfo(
                    context.application.packageName,
                    PackageManager.GET_SIGNATURES
                )
                for (signature in info.signatures) {
                    // A fresh digest per signature keeps each logged value tied to one
                    // certificate.
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    // Base64.DEFAULT wraps its output and ends it with a newline.
                    val code = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                    Log.d("KeyHash", code)
                }
            } catch (e1: PackageManager.NameNotFoundException) {
                // Appending an empty string turns a null message into the text null, so Log.d
                // always receives a string.
                Log.d("KeyHash e1", e1.localizedMessage + "")
            } catch (e1: NoSuchAlgorithmException) {
                Log.d("KeyHash e2", e1.localizedMessage + "")
            }
        }
    }
}
