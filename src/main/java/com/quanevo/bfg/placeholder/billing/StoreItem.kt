package com.quanevo.bfg.placeholder.billing

/**
 * An in-game store item as the engine describes it. Price and currency are rewritten before a
 * YooKassa purchase.
 */
class StoreItem(
    val sku: String,
    val productName: String,
    val productDesc: String,
    var price: String,
    var currency: String
)
