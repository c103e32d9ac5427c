/*
 * Stand-in for the RuStore in-app update SDK (ru.rustore.sdk:appupdate): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * no update information, no update flow.
 */
package ru.rustore.sdk.appupdate.model

/** Progress of an update install; installStatus 1 is downloaded, 3 failed (as the game reads it). */
class InstallState(val installStatus: Int)
