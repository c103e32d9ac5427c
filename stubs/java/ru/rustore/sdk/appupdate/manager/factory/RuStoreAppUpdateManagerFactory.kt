/*
 * Stand-in for the RuStore in-app update SDK (ru.rustore.sdk:appupdate): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * no update information, no update flow.
 */
package ru.rustore.sdk.appupdate.manager.factory

import android.content.Context
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager

object RuStoreAppUpdateManagerFactory {
    fun create(context: Context): RuStoreAppUpdateManager = RuStoreAppUpdateManager()
}
