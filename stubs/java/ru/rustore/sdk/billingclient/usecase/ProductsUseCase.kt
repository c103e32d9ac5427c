/*
 * Stand-in for the RuStore billing client (ru.rustore.sdk:billingclient): not served by any
 * registry here; only the members the game calls. It answers as a device without the RuStore app:
 * payments unavailable, nothing bought.
 */
package ru.rustore.sdk.billingclient.usecase

import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.core.tasks.Task

class ProductsUseCase internal constructor() {
    fun getProducts(productIds: List<String>): Task<List<Product>> = Task.failed(RuStoreBillingClient.notInstalled())
}
