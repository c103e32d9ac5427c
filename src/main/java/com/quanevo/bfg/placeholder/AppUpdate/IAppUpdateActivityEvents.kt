/*
 * Activity callbacks for update managers; each defaults to a no-op, so implementers override only
 * what they need.
 */
package com.quanevo.bfg.placeholder.AppUpdate

import android.content.Intent

interface IAppUpdateActivityEvents {

    fun onStart() {}
    fun onResume() {}
    fun onDestroy() {}
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
