/*
 * Stand-in for the RuStore in-app update SDK (ru.rustore.sdk:appupdate): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * no update information, no update flow.
 */
package ru.rustore.sdk.appupdate.model

/** updateAvailability 2 means an update is available. */
class AppUpdateInfo(
    val updateAvailability: Int,
    val availableVersionCode: Long
)
