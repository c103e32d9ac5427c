/*
 * Stand-in for the RuStore billing client (ru.rustore.sdk:billingclient): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * payments unavailable, nothing bought.
 */
package ru.rustore.sdk.billingclient

import android.content.Intent

import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

class RuStoreBillingClient internal constructor() {
    val purchases: PurchasesUseCase = PurchasesUseCase()
    val products: ProductsUseCase = ProductsUseCase()

    /** A payment's deep link back into the app; with no RuStore app no payment returns. */
    fun onNewIntent(intent: Intent?) {}

    companion object {
        internal fun notInstalled(): Throwable = IllegalStateException("RuStore is not installed on this device")
    }
}
