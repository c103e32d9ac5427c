/*
 * Stand-in for the RuStore billing client (ru.rustore.sdk:billingclient): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * payments unavailable, nothing bought.
 */
package ru.rustore.sdk.billingclient

import android.content.Context

object RuStoreBillingClientFactory {
    /** themeProvider and externalPaymentLoggerFactory are optional SDK hooks, unused here. */
    fun create(
        context: Context,
        consoleApplicationId: String,
        deeplinkScheme: String,
        themeProvider: Any?,
        externalPaymentLoggerFactory: Any?,
        debugLogs: Boolean
    ): RuStoreBillingClient = RuStoreBillingClient()
}
