/*
 * Stand-in for the RuStore billing client (ru.rustore.sdk:billingclient): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * payments unavailable, nothing bought.
 */
package ru.rustore.sdk.billingclient.utils.pub

import android.content.Context

import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.core.tasks.Task

fun RuStoreBillingClient.Companion.checkPurchasesAvailability(context: Context): Task<FeatureAvailabilityResult> =
    Task.completed(FeatureAvailabilityResult.Unavailable(RuStoreBillingClient.notInstalled()))
