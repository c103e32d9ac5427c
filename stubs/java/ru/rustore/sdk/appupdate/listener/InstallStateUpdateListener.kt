/*
 * Stand-in for the RuStore in-app update SDK (ru.rustore.sdk:appupdate): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * no update information, no update flow.
 */
package ru.rustore.sdk.appupdate.listener

import ru.rustore.sdk.appupdate.model.InstallState

fun interface InstallStateUpdateListener {
    fun onStateUpdated(state: InstallState)
}
