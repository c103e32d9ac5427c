/*
 * Stand-in for the RuStore in-app update SDK (ru.rustore.sdk:appupdate): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * no update information, no update flow.
 */
package ru.rustore.sdk.appupdate.manager

import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.core.tasks.Task

class RuStoreAppUpdateManager internal constructor() {
    private val listeners = mutableListOf<InstallStateUpdateListener>()

    fun getAppUpdateInfo(): Task<AppUpdateInfo> = Task.failed(notInstalled())

    fun startUpdateFlow(appUpdateInfo: AppUpdateInfo, appUpdateOptions: AppUpdateOptions): Task<Int> =
        Task.failed(notInstalled())

    fun completeUpdate(): Task<Unit> = Task.failed(notInstalled())

    /** Listeners hear install progress; without the RuStore app no install ever runs. */
    fun registerListener(listener: InstallStateUpdateListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: InstallStateUpdateListener) {
        listeners.remove(listener)
    }

    private fun notInstalled(): Throwable = IllegalStateException("RuStore is not installed on this device")
}
