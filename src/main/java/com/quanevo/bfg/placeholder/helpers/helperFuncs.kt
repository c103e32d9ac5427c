/*
 * Builds store links for Google Play or Amazon, chosen by StorePlatform.googlePlay, and opens them
 * with a web fallback, alongside small app utilities. The utilities return the package name or the
 * app label, show toasts on the App context and check for an active network. Each function works
 * on its own, with no shared state.
 */
package com.quanevo.bfg.placeholder.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.widget.Toast

import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.StorePlatform

class helperFuncs {
    companion object staticFields {
        fun getGPLinkByPkg(pkgId: String, shortLink: Boolean): String {
            var link = if (shortLink) "market://details?id=" else "https://play.google.com/store/apps/details?id="
            link += pkgId
            return link
        }
        fun getAmazonLinkByPkg(pkgId: String, shortLink: Boolean): String {
            var link = if (shortLink) "amzn://apps/android?p=" else "https://www.amazon.com/gp/mas/dl/android?p="
            link += pkgId
            return link
        }

        @JvmStatic
        fun openInMarket(activity: Activity, pkgId: String) {
            val isGooglePlay = StorePlatform.googlePlay

            val storeAppLink = if (isGooglePlay) getGPLinkByPkg(pkgId, true) else getAmazonLinkByPkg(pkgId, true)
            val webLink = if (isGooglePlay) getGPLinkByPkg(pkgId, false) else getAmazonLinkByPkg(pkgId, false)

            // The store-app scheme is tried first; ActivityNotFoundException means no installed
            // app handles it, so the https link is opened instead, usually in a browser.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeAppLink)))
            } catch (e: android.content.ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webLink)))
            }
        }

        @JvmStatic
        fun getAppPkg() : String {
            return App.getApp().packageName
        }

        @JvmStatic
        fun getApplicationName(context: Context): String {
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            // labelRes 0 means the manifest label is a literal string, read from
            // nonLocalizedLabel; otherwise the string resource is resolved for the current locale.
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
                stringId
            )
        }
        @JvmStatic
        fun showQuickToast(str: String) {
            Toast.makeText(App.getApp(), str, Toast.LENGTH_SHORT).show()
        }
        @JvmStatic
        fun showLongToast(str: String) {
            Toast.makeText(App.getApp(), str, Toast.LENGTH_LONG).show()
        }
        @JvmStatic
        fun isInternetAvailable(activity: Activity): Boolean {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork ?: return false
            val activeNetwork = cm.getNetworkCapabilities(network)
            // True only if the active network uses Wi-Fi, cellular, Ethernet or Bluetooth
            // transport; any other transport gives false, and actual internet reachability is not
            // tested.
            return when {
                activeNetwork == null -> {
                    false
                }
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    true
                }
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    true
                }
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    true
                }
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> {
                    true
                }
                else -> {
                    false
                }
            }
        }
    }
}
