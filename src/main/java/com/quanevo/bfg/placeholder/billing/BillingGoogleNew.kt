package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.quanevo.analytics.AnalyticsWrapper
import com.quanevo.bfg.placeholder.GameActivity

import java.math.BigDecimal

import org.json.JSONObject

/**
 * Store billing for Google Play (Play Billing Library). Like BillingRustore, purchases are reported
 * to the engine by product id, and consume() / acknowledge() take that product id back as the
 * token; the Play purchase token is kept here.
 *
 * Every request waits for the connection to Play. When Play cannot be reached (no Play Store on
 * the device, for example) a purchase is reported to the game as failed with Play's response code.
 */
class BillingGoogleNew(activity: Activity) : Billing(), PurchasesUpdatedListener {
    private val m_MainActivity: Activity = activity
    private var m_BillingClient: BillingClient? = null
    private var m_Connecting = false

    /** Requests waiting for the connection; each is called with the setup's response code. */
    private val m_WaitingForConnection: MutableList<(Int) -> Unit> = mutableListOf()

    private val m_CachedProducts: MutableMap<String, ProductDetails> = mutableMapOf()

    /** Maps product id to its owned purchase, for consume() and acknowledge(). */
    private val m_OwnedPurchases: MutableMap<String, Purchase> = mutableMapOf()

    /** The product of the running purchase flow; Play reports a failed flow without purchases. */
    private var m_PurchasingSku: String? = null
    private var m_CurrentCurrency: String? = null

    private val TAG = "BillingGoogleNew"

    private class Price(val formatted: String, val micros: Long, val currencyCode: String)

    override fun onCreate() {
        super.onCreate()
        m_BillingClient = BillingClient.newBuilder(m_MainActivity)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        withConnection { code ->
            if (code != BillingResponseCode.OK) Log.e(TAG, "Billing setup failed: $code")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        m_BillingClient?.endConnection()
        m_BillingClient = null
    }

    /**
     * Runs action with OK once the client is connected, or with the failed setup's response code.
     * Requests made while connecting wait for the same setup.
     */
    private fun withConnection(action: (Int) -> Unit) {
        val client = m_BillingClient
        if (client == null) {
            action(BillingResponseCode.SERVICE_DISCONNECTED)
            return
        }
        if (client.isReady) {
            action(BillingResponseCode.OK)
            return
        }
        m_WaitingForConnection.add(action)
        if (m_Connecting) return
        m_Connecting = true
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                finishConnecting(result.responseCode)
            }

            override fun onBillingServiceDisconnected() {
                // The next request connects again.
                finishConnecting(BillingResponseCode.SERVICE_DISCONNECTED)
            }
        })
    }

    private fun finishConnecting(code: Int) {
        m_Connecting = false
        val waiting = m_WaitingForConnection.toList()
        m_WaitingForConnection.clear()
        waiting.forEach { it(code) }
    }

    override fun getPurchases() {
        queryPurchases(ProductType.INAPP)
        queryPurchases(ProductType.SUBS)
    }

    private fun queryPurchases(productType: String) {
        withConnection { code ->
            val client = m_BillingClient
            if (code != BillingResponseCode.OK || client == null) {
                Log.e(TAG, "Failed to getPurchases: $code")
                return@withConnection
            }
            val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
            client.queryPurchasesAsync(params) { result, purchases ->
                if (result.responseCode == BillingResponseCode.OK) {
                    purchases.forEach { handlePurchase(it, false) }
                } else {
                    Log.e(TAG, "Failed to getPurchases: " + result.debugMessage)
                }
            }
        }
    }

    /**
     * Reports a purchased (not pending) purchase for each of its products. Revenue is sent only for
     * a purchase just made, not for a restored one.
     */
    private fun handlePurchase(purchase: Purchase, newPurchase: Boolean) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Purchase not completed yet: " + purchase.products)
            return
        }
        for (productId in purchase.products) {
            // Recorded before the report: the game acknowledges the unlock during the report.
            m_OwnedPurchases[productId] = purchase
            nativeBillingPurchase(REQUEST_PURCHASE, BillingResponseCode.OK, productId, purchase.originalJson)
            if (newPurchase) logPurchase(productId, purchase.orderId)
        }
    }

    private fun logPurchase(productId: String, orderId: String?) {
        if (orderId == null) {
            return
        }
        // Revenue is sent only for a product whose details were received.
        val price = m_CachedProducts[productId]?.let { priceOf(it) } ?: return
        AnalyticsWrapper.sendRevenue(
            GameActivity.getGameActivity() as Activity,
            productId,
            price.micros / 1_000_000.0,
            price.currencyCode,
            orderId
        )
    }

    /** Untyped requests are for one-time products. */
    override fun requestDetails(ids: Array<String>?) {
        requestDetails(ids, ProductType.INAPP)
    }

    override fun requestDetails(ids: Array<String>?, productType: String?) {
        if (ids == null) return

        queryProductDetails(ids.toList(), productType ?: ProductType.INAPP) { code, products ->
            if (code != BillingResponseCode.OK) Log.e(TAG, "Request details failure: $code")
            products.forEach { sendProductDetailsToEngine(it) }
        }
    }

    /**
     * Asks Play for the products of one type and caches what it finds. onResult gets the response
     * code and the products (none on failure). Empty ids are left out.
     */
    private fun queryProductDetails(ids: List<String>, productType: String, onResult: (Int, List<ProductDetails>) -> Unit) {
        val products = ids.filter { it.isNotEmpty() }.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        if (products.isEmpty()) {
            onResult(BillingResponseCode.ITEM_UNAVAILABLE, emptyList())
            return
        }
        withConnection { code ->
            val client = m_BillingClient
            if (code != BillingResponseCode.OK || client == null) {
                onResult(code, emptyList())
                return@withConnection
            }
            val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
            client.queryProductDetailsAsync(params) { result, details ->
                if (result.responseCode == BillingResponseCode.OK) {
                    details.forEach { m_CachedProducts[it.productId] = it }
                    onResult(BillingResponseCode.OK, details)
                } else {
                    onResult(result.responseCode, emptyList())
                }
            }
        }
    }

    /**
     * One-time products carry one price. A subscription's recurring price is the last phase of its
     * first offer; the phases before it are trials and introductory prices.
     */
    private fun priceOf(details: ProductDetails): Price? {
        details.oneTimePurchaseOfferDetails?.let {
            return Price(it.formattedPrice, it.priceAmountMicros, it.priceCurrencyCode)
        }
        val phase = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
            ?: return null
        return Price(phase.formattedPrice, phase.priceAmountMicros, phase.priceCurrencyCode)
    }

    /**
     * Message 5000: the product id and {"price": Play's formatted price, "price_decimal": the
     * amount, "currency_symbol": the ISO currency code}. For example 1990000000 micros in RUB give
     * price_decimal "1990".
     */
    fun sendProductDetailsToEngine(details: ProductDetails) {
        val price = priceOf(details) ?: return
        val toSend = JSONObject()
        toSend.put("price", price.formatted)
        toSend.put("price_decimal", BigDecimal.valueOf(price.micros, 6).stripTrailingZeros().toPlainString())
        toSend.put("currency_symbol", price.currencyCode)

        // The first product that arrives fixes the currency.
        if (m_CurrentCurrency == null) {
            m_CurrentCurrency = price.currencyCode
        }
        GameActivity.getGameActivity()
            .m_GameNativeMsgProcessor
            .pushMessage(5000, details.productId, toSend.toString())
    }

    /**
     * Finds the product (one-time first, then subscription) and starts Play's purchase screen.
     * The payload is the engine's item description; Play takes no payload.
     */
    override fun purchase(sku: String?, payload: String?) {
        if (sku == null) {
            nativeBillingPurchase(REQUEST_PURCHASE, BillingResponseCode.ITEM_UNAVAILABLE, null, "")
            return
        }
        m_PurchasingSku = sku
        findProductDetails(sku, listOf(ProductType.INAPP, ProductType.SUBS)) { code, details ->
            val client = m_BillingClient
            if (code != BillingResponseCode.OK || details == null || client == null) {
                failPurchase(sku, code)
                return@findProductDetails
            }
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
            // A subscription is bought through one of its offers.
            details.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
            val flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productParams.build()))
                .build()
            val result = client.launchBillingFlow(m_MainActivity, flowParams)
            if (result.responseCode != BillingResponseCode.OK) {
                failPurchase(sku, result.responseCode)
            }
        }
    }

    private fun findProductDetails(sku: String, productTypes: List<String>, onResult: (Int, ProductDetails?) -> Unit) {
        val cached = m_CachedProducts[sku]
        if (cached != null) {
            withConnection { code -> onResult(code, cached) }
            return
        }
        queryProductDetails(listOf(sku), productTypes.first()) { code, found ->
            when {
                found.isNotEmpty() -> onResult(code, found[0])
                code == BillingResponseCode.OK && productTypes.size > 1 ->
                    findProductDetails(sku, productTypes.drop(1), onResult)
                code == BillingResponseCode.OK -> onResult(BillingResponseCode.ITEM_UNAVAILABLE, null)
                else -> onResult(code, null)
            }
        }
    }

    private fun failPurchase(sku: String, code: Int) {
        Log.e(TAG, "Purchase failure: $code")
        m_PurchasingSku = null
        nativeBillingPurchase(REQUEST_PURCHASE, code, sku, "")
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val sku = m_PurchasingSku
        m_PurchasingSku = null
        if (result.responseCode == BillingResponseCode.OK && purchases != null) {
            purchases.forEach { handlePurchase(it, true) }
        } else {
            // Cancelled (1) or failed: the product of the flow gets the code.
            nativeBillingPurchase(REQUEST_PURCHASE, result.responseCode, sku, "")
        }
    }

    override fun consume(token: String?) {
        // The token is the product id passed to the engine. A null or unknown token is ignored.
        val purchase = token?.let { m_OwnedPurchases[it] } ?: return
        withConnection { code ->
            val client = m_BillingClient
            if (code != BillingResponseCode.OK || client == null) {
                Log.e(TAG, "Consume failure: $code")
                return@withConnection
            }
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.consumeAsync(params) { result, _ ->
                if (result.responseCode == BillingResponseCode.OK) {
                    m_OwnedPurchases.remove(token)
                    Log.d(TAG, "Consume success")
                } else {
                    Log.e(TAG, "Consume failure: " + result.debugMessage)
                }
            }
        }
    }

    override fun acknowledge(token: String?) {
        // Same token as consume(). An acknowledged purchase is not acknowledged again.
        val purchase = token?.let { m_OwnedPurchases[it] } ?: return
        if (purchase.isAcknowledged) return
        withConnection { code ->
            val client = m_BillingClient
            if (code != BillingResponseCode.OK || client == null) {
                Log.e(TAG, "Acknowledge failure: $code")
                return@withConnection
            }
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingResponseCode.OK) {
                    Log.d(TAG, "Acknowledge success")
                } else {
                    Log.e(TAG, "Acknowledge failure: " + result.debugMessage)
                }
            }
        }
    }

    override fun getCurrency(): String? {
        // Empty until a product with a price has been received.
        return m_CurrentCurrency ?: ""
    }

    override fun getName(): String? {
        return "googlePlay"
    }

    /**
     * Purchases finished while the engine could not take them (made outside the game, or left
     * unconsumed by an earlier run) are delivered once its store layer is up.
     */
    override fun onMobileIntegrationInitialized() {
        getPurchases()
    }
}
