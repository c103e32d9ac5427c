/*
 * Stand-in for the RuStore billing client (ru.rustore.sdk:billingclient): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * payments unavailable, nothing bought.
 */
package ru.rustore.sdk.billingclient.usecase

import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.core.tasks.Task

class PurchasesUseCase internal constructor() {
    fun getPurchases(): Task<List<Purchase>> = Task.failed(RuStoreBillingClient.notInstalled())

    fun purchaseProduct(productId: String, orderId: String?, quantity: Int?, developerPayload: String?): Task<PaymentResult> =
        Task.failed(RuStoreBillingClient.notInstalled())

    fun confirmPurchase(purchaseId: String, developerPayload: String?): Task<Unit> =
        Task.failed(RuStoreBillingClient.notInstalled())
}
