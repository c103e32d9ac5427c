/*
 * Stand-in for the RuStore billing client (ru.rustore.sdk:billingclient): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * payments unavailable, nothing bought.
 */
package ru.rustore.sdk.billingclient.model.purchase

sealed class PaymentResult {
    class Success(
        val orderId: String?,
        val purchaseId: String,
        val productId: String
    ) : PaymentResult()

    class Cancelled(val purchaseId: String) : PaymentResult()
}
