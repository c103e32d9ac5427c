/*
 * Stand-in for the RuStore billing client (ru.rustore.sdk:billingclient): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * payments unavailable, nothing bought.
 */
package ru.rustore.sdk.billingclient.model.product

/** price is in minor units (kopecks): 19900 is 199 rubles; priceLabel is the shown text. */
class Product(
    val productId: String,
    val priceLabel: String?,
    val price: Int?,
    val currency: String?
)
