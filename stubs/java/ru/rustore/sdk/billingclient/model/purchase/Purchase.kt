/*
 * Stand-in for the RuStore billing client (ru.rustore.sdk:billingclient): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * payments unavailable, nothing bought.
 */
package ru.rustore.sdk.billingclient.model.purchase

class Purchase(
    val purchaseId: String?,
    val productId: String,
    val purchaseState: PurchaseState?
)
