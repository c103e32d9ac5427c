/*
 * Connects the engine's billing calls to the RuStore billing client. onCreate builds the client,
 * and until then every call is a silent no-op. requestDetails fetches products, caches them and
 * pushes price JSON to the native message processor. purchase reports each outcome to native code
 * as a status code. Each paid purchase, whether new or found by getPurchases, is stored under its
 * product id so that a later consume with that product id confirms the matching purchase id. The
 * first product currency received becomes the value getCurrency returns.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.quanevo.analytics.AnalyticsWrapper
import com.quanevo.bfg.placeholder.GameActivity

import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.utils.pub.checkPurchasesAvailability
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult

class BillingRustore(activity: Activity) : Billing() {
    private var m_BillingClient: RuStoreBillingClient? = null
    private val m_MainActivity: Activity = activity
    /**
     * Maps product id to the purchase id awaiting confirmation; a second paid purchase of the same
     * product replaces the first entry.
     */
    private val m_ConsumingInProcess: MutableMap<String, String> = mutableMapOf()
    private var m_CurrentCurrency: String? = null

    /**
     * Products from details requests, keyed by id; LogPurchase reads price and currency here, so
     * products never fetched get no revenue event.
     */
    private val m_CachedProducts: MutableMap<String, Product> = mutableMapOf()

    private val TAG = "BillingRustore"

    override fun getPurchases() {
        m_BillingClient?.purchases?.getPurchases()
            ?.addOnSuccessListener { purchases ->
                purchases.forEach { purchase -> handleWaitingPurchases(purchase) }
            }?.addOnFailureListener { throwable ->
            Log.e(TAG, "Failed to getPurchases " + (throwable.message))
        }
    }

    /**
     * Only PAID purchases are reported again; every other state is ignored.
     */
    private fun handleWaitingPurchases(purchase: Purchase) {
        if (purchase.purchaseState == PurchaseState.PAID)
            handleSuccessPurchases(purchase.productId, purchase.purchaseId)
    }

    private fun handleSuccessPurchases(productId: String, orderId: String?) {
        if (orderId == null) {
            return
        }

        // Status 0 tells the engine the purchase succeeded; the pending entry is recorded right
        // after, so the engine's consume can find it. A null purchase id reports nothing.
        Billing.nativeBillingPurchase(REQUEST_PURCHASE, 0, productId, "")
        m_ConsumingInProcess[productId] = orderId
    }

    /**
     * The single-argument overload does nothing; only the overload taking a product type fetches
     * products.
     */
    override fun requestDetails(ids: Array<String>?) {}

    override fun requestDetails(ids: Array<String>?, productType: String?) {
        if (ids == null) return

        m_BillingClient?.products?.getProducts(ids.toList())
            ?.addOnSuccessListener { products ->
                products.forEach { sendProductDetailsToEngine(it) }
            }?.addOnFailureListener { throwable ->
                Log.e(TAG, "Request details failure" + (throwable.message))
            }
    }

    fun sendProductDetailsToEngine(product: Product) {
        val productId = product.productId
        m_CachedProducts[productId] = product
        val toSend = JSONObject()

        // For example, a priceLabel of "149.00" becomes "149", and with a RUB currency it becomes
        // "149 ₽"; price and price_decimal both get this string.
        val priceWithoutFraction = product.priceLabel?.substringBefore(".")
        var priceString = priceWithoutFraction
        if(product.currency!=null && product.currency?.contains("RUB")!!){
            priceString += " ₽"
        }

        try {
            toSend.put("price", priceString)
            toSend.put("price_decimal", priceString)
            toSend.put("currency_symbol", product.currency)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Only the first product's currency is kept; later products never change it.
        if (m_CurrentCurrency == null) {
            m_CurrentCurrency = product.currency
        }
        GameActivity.getGameActivity()
            .m_GameNativeMsgProcessor
            .pushMessage(5000, productId, toSend.toString())
    }

    /**
     * Each call uses a fresh random UUID as the order id and a quantity of 1. Success reports
     * through handleSuccessPurchases, cancellation sends status 1, and any other result or a
     * failed task sends status 6.
     */
    override fun purchase(sku: String?, payload: String?) {
        m_BillingClient?.purchases?.purchaseProduct(
            sku.toString(),
            UUID.randomUUID().toString(),
            1,
            null
        )?.addOnSuccessListener { result ->
            if (result is PaymentResult.Success) {
                // handleSuccessPurchases uses the purchase id, but the revenue event uses the
                // order id.
                handleSuccessPurchases(result.productId, result.purchaseId)
                LogPurchase(result.productId, result.orderId)
            } else if (result is PaymentResult.Cancelled) {
                nativeBillingPurchase(REQUEST_PURCHASE, 1, sku, "")
            } else {
                nativeBillingPurchase(REQUEST_PURCHASE, 6, sku, "")
                Log.e(TAG, "Purchase failure")
            }
        }?.addOnFailureListener { throwable ->
            nativeBillingPurchase(REQUEST_PURCHASE, 6, sku, "")
            Log.e(TAG, "Purchase failure" + (throwable.message))
        }
    }

    private fun LogPurchase(productId: String, orderId: String?) {
        if (orderId == null) {
            return
        }
        // Returns without logging when the product isn't cached or has no price; a stored price of
        // 14900 is sent as 149.0.
        val price = m_CachedProducts[productId]?.price?.toDouble() ?: return
        val currency = m_CachedProducts[productId]?.currency
        AnalyticsWrapper.sendRevenue(
            GameActivity.getGameActivity() as Activity,
            productId,
            price / 100.0,
            currency,
            orderId
            )
    }

    override fun consume(token: String?) {
        // The token must be a product id that is a key of m_ConsumingInProcess; a null or unknown
        // token returns without calling the client.
        val purchaseId = token?.let { m_ConsumingInProcess[it] } ?: return
        m_BillingClient?.purchases?.confirmPurchase(purchaseId, null)
            ?.addOnSuccessListener {
                Log.d(TAG, "Consume success")
            }
            ?.addOnFailureListener { throwable ->
                Log.e(TAG, "Consume failure: " + (throwable.message))
            }
    }

    override fun acknowledge(token: String?) {}

    override fun getCurrency(): String? {
        // Gives an empty string until the first product details arrive.
        return m_CurrentCurrency ?: ""
    }

    override fun getName(): String? {
        return "ruStore"
    }

    override fun onMobileIntegrationInitialized() {}

    override fun onCreate() {
        super.onCreate()
        // All other client calls use null-safe access, so they do nothing if onCreate hasn't run.
        m_BillingClient = RuStoreBillingClientFactory.create(
            m_MainActivity,
            "YOUR_CONSOLE_APPLICATION_ID",
            "rustore://apps.rustore.ru/app/YOUR_CONSOLE_APPLICATION_ID",
            null,
            null,
            false
        )
        // The availability result is only logged; billing calls are not blocked when purchases are
        // unavailable.
        RuStoreBillingClient.checkPurchasesAvailability(m_MainActivity)
                .addOnSuccessListener { result ->
                    when (result) {
                        is FeatureAvailabilityResult.Available -> {
                            Log.e(TAG, "Feature available")
                        }

                        is FeatureAvailabilityResult.Unavailable -> {
                            Log.e(TAG, "Feature unavailable")
                        }
                    }
                }
                .addOnFailureListener { result ->
                    Log.e(TAG, "Failed to check purchase availability" + (result.message))
                }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The client only sees intents that the activity routes into this method.
        m_BillingClient?.onNewIntent(intent)
    }
}
