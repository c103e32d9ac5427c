/*
 * Starts one of two activities from the given FragmentActivity, chosen by connectivity checks in
 * Helper.
 */
package com.quanevo.dominiclub

import android.content.Intent
import androidx.fragment.app.FragmentActivity

class ActivityHelper {
    companion object staticFields {
        @JvmStatic
        fun showClubActivity(activity: FragmentActivity) {
            // Both checks must hold for DCActivity; if either fails, NIActivity is started
            // instead.
            var intent = if (Helper.isInternetAvailable(activity) && Helper.isInternetConnection) {
                Intent(activity, DCActivity::class.java)
            } else {
                Intent(activity, NIActivity::class.java)
            }

            activity.startActivity(intent)
        }
    }
}
