package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.util.Log

import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId
import com.amazon.device.iap.model.UserDataResponse
import com.quanevo.analytics.AnalyticsWrapper
import com.quanevo.bfg.placeholder.GameActivity

import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

import org.json.JSONObject

/**
 * Store billing for the Amazon Appstore (Appstore SDK in-app purchasing). Like BillingRustore,
 * purchases are reported to the engine by product id (the sku), and consume() / acknowledge() take
 * the sku back as the token; both fulfil the receipt kept for it.
 *
 * Amazon answers through the PurchasingListener callbacks below. Its request statuses reach the
 * game as the Play Billing response codes that GameActivity.nativeCheckPurchase understands.
 */
class BillingAmazon(activity: Activity) : Billing(), PurchasingListener {
    private val m_MainActivity: Activity = activity

    /** Maps a running purchase request to its sku, for the failure report. */
    private val m_PurchaseRequests: MutableMap<RequestId, String> = mutableMapOf()

    /** Maps sku to the receipt id that is not fulfilled yet. */
    private val m_Receipts: MutableMap<String, String> = mutableMapOf()

    private val m_CachedProducts: MutableMap<String, Product> = mutableMapOf()

    /** The user's marketplace ("US", "DE", ...), known after the user data answer. */
    private var m_Marketplace: String? = null
    private var m_CurrentCurrency: String? = null

    private val TAG = "BillingAmazon"

    override fun onCreate() {
        super.onCreate()
        PurchasingService.registerListener(m_MainActivity.applicationContext, this)
    }

    override fun onResume() {
        super.onResume()
        // The user may change between sessions; the answer sets the marketplace.
        PurchasingService.getUserData()
    }

    /** Restore: reset=true asks for every purchase of the user, not only the new ones. */
    override fun getPurchases() {
        PurchasingService.getPurchaseUpdates(true)
    }

    override fun requestDetails(ids: Array<String>?) {
        requestDetails(ids, null)
    }

    /** Amazon has no product types in its query; one request covers all. */
    override fun requestDetails(ids: Array<String>?, productType: String?) {
        if (ids == null) return
        val skus = ids.filter { it.isNotEmpty() }.toSet()
        if (skus.isEmpty()) return
        PurchasingService.getProductData(skus)
    }

    override fun purchase(sku: String?, payload: String?) {
        if (sku == null) {
            nativeBillingPurchase(REQUEST_PURCHASE, ITEM_UNAVAILABLE, null, "")
            return
        }
        m_PurchaseRequests[PurchasingService.purchase(sku)] = sku
    }

    override fun consume(token: String?) {
        fulfil(token)
    }

    /** Amazon fulfils entitlements the same way as consumables. */
    override fun acknowledge(token: String?) {
        fulfil(token)
    }

    private fun fulfil(token: String?) {
        // The token is the sku passed to the engine. A null or unknown token is ignored.
        val receiptId = token?.let { m_Receipts.remove(it) } ?: return
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED)
    }

    override fun getCurrency(): String? {
        return m_CurrentCurrency ?: ""
    }

    override fun getName(): String? {
        return "amazon"
    }

    /** Purchases not yet delivered to the engine arrive once its store layer is up. */
    override fun onMobileIntegrationInitialized() {
        PurchasingService.getPurchaseUpdates(false)
    }

    override fun onUserDataResponse(response: UserDataResponse) {
        if (response.requestStatus == UserDataResponse.RequestStatus.SUCCESSFUL) {
            m_Marketplace = response.userData?.marketplace
        } else {
            Log.e(TAG, "User data failure: " + response.requestStatus)
        }
    }

    override fun onProductDataResponse(response: ProductDataResponse) {
        if (response.requestStatus != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            Log.e(TAG, "Request details failure: " + response.requestStatus)
            return
        }
        if (response.unavailableSkus.isNotEmpty()) {
            Log.e(TAG, "Unavailable products: " + response.unavailableSkus)
        }
        response.productData.values.forEach { sendProductDetailsToEngine(it) }
    }

    /**
     * Message 5000: the sku and {"price": Amazon's price label, "price_decimal": its amount,
     * "currency_symbol": the marketplace's currency code, or the label's symbol before the
     * marketplace is known}. For example "$1,990.00" gives price_decimal "1990.00".
     */
    fun sendProductDetailsToEngine(product: Product) {
        val label = product.price ?: return
        m_CachedProducts[product.sku] = product
        val currency = currencyOf(label)

        val toSend = JSONObject()
        toSend.put("price", label)
        toSend.put("price_decimal", decimalPrice(label)?.toPlainString() ?: label)
        toSend.put("currency_symbol", currency)

        if (m_CurrentCurrency == null) {
            m_CurrentCurrency = currency
        }
        GameActivity.getGameActivity()
            .m_GameNativeMsgProcessor
            .pushMessage(5000, product.sku, toSend.toString())
    }

    private fun currencyOf(label: String): String {
        val marketplace = m_Marketplace
        if (marketplace != null) {
            try {
                return Currency.getInstance(Locale("", marketplace)).currencyCode
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "No currency for marketplace $marketplace")
            }
        }
        return label.filter { !it.isDigit() && it != '.' && it != ',' && !it.isWhitespace() }
    }

    override fun onPurchaseResponse(response: PurchaseResponse) {
        val sku = m_PurchaseRequests.remove(response.requestId) ?: response.receipt?.sku
        when (response.requestStatus) {
            PurchaseResponse.RequestStatus.SUCCESSFUL -> handleReceipt(response.receipt, true)
            PurchaseResponse.RequestStatus.ALREADY_PURCHASED ->
                nativeBillingPurchase(REQUEST_PURCHASE, ITEM_ALREADY_OWNED, sku, "")
            PurchaseResponse.RequestStatus.INVALID_SKU ->
                nativeBillingPurchase(REQUEST_PURCHASE, ITEM_UNAVAILABLE, sku, "")
            PurchaseResponse.RequestStatus.NOT_SUPPORTED ->
                nativeBillingPurchase(REQUEST_PURCHASE, BILLING_UNAVAILABLE, sku, "")
            else -> {
                // FAILED covers a purchase the user cancelled as well.
                Log.e(TAG, "Purchase failure")
                nativeBillingPurchase(REQUEST_PURCHASE, ERROR, sku, "")
            }
        }
    }

    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        if (response.requestStatus != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            Log.e(TAG, "Failed to getPurchases " + response.requestStatus)
            return
        }
        response.receipts.forEach { handleReceipt(it, false) }
        // Amazon pages its answer; the next page continues from this one.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false)
        }
    }

    /**
     * Reports a receipt that is not cancelled. Revenue is sent only for a purchase just made.
     */
    private fun handleReceipt(receipt: Receipt?, newPurchase: Boolean) {
        if (receipt == null || receipt.isCanceled) return
        val sku = receipt.sku
        // Recorded before the report: the game acknowledges the unlock during the report.
        m_Receipts[sku] = receipt.receiptId
        nativeBillingPurchase(REQUEST_PURCHASE, OK, sku, receipt.toJSON().toString())
        if (newPurchase) logPurchase(sku, receipt.receiptId)
    }

    private fun logPurchase(sku: String, receiptId: String) {
        val label = m_CachedProducts[sku]?.price ?: return
        val amount = decimalPrice(label) ?: return
        AnalyticsWrapper.sendRevenue(
            GameActivity.getGameActivity() as Activity,
            sku,
            amount.toDouble(),
            currencyOf(label),
            receiptId
        )
    }

    companion object {
        // Play Billing response codes, as the game reads them.
        private const val OK = 0
        private const val BILLING_UNAVAILABLE = 3
        private const val ITEM_UNAVAILABLE = 4
        private const val ERROR = 6
        private const val ITEM_ALREADY_OWNED = 7

        /**
         * The amount of a price label: the last '.' or ',' followed by one or two digits is the
         * decimal point, other separators group thousands. "$0.99" gives 0.99, "1.990 ₽" gives
         * 1990, "12,50 €" gives 12.50. Null when the label has no digits.
         */
        private fun decimalPrice(label: String): BigDecimal? {
            val number = label.filter { it.isDigit() || it == '.' || it == ',' }.trim('.', ',')
            if (number.none { it.isDigit() }) return null
            val point = number.lastIndexOfAny(charArrayOf('.', ','))
            val hasFraction = point >= 0 && number.length - point - 1 in 1..2
            val whole = (if (hasFraction) number.substring(0, point) else number).filter { it.isDigit() }
            val fraction = if (hasFraction) "." + number.substring(point + 1) else ""
            return BigDecimal(whole.ifEmpty { "0" } + fraction)
        }
    }
}
