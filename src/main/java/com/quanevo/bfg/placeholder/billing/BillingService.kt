/*
 * Picks one store billing implementation from StorePlatform at construction and forwards purchase,
 * query and lifecycle calls to it. On other platforms every forwarded call does nothing.
 * purchaseInGameStoreItem sends ruble-priced items to a new YooKassaBilling when the YooKassa
 * build flag is on and the platform is Google Play. Before that it forces the currency to RUB and
 * strips the price down to digits. Every other item goes to the store's purchase. Activity results
 * carrying YooKassa request codes reach only the most recent YooKassaBilling.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent

import com.quanevo.bfg.placeholder.StorePlatform
import com.quanevo.bfg.placeholder.StorePlatform.StorePlatformType.AMAZON_APPSTORE
import com.quanevo.bfg.placeholder.StorePlatform.StorePlatformType.GOOGLE_PLAY
import com.quanevo.bfg.placeholder.StorePlatform.StorePlatformType.RUSTORE
import com.quanevo.bfg.placeholder.billing.yookassa.YooKassaBilling
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.cc5.BuildConfig

import ru.yoomoney.sdk.kassa.payments.Checkout

class BillingService(private val activity: Activity) : ActivityObserver() {

    private var billingService: Billing? = null
    private var billingYooMoney: YooKassaBilling? = null
    /**
     * Passed to each new YooKassaBilling, so it must be set before purchaseInGameStoreItem to take
     * effect.
     */
    var customerId: String? = null

    /**
     * The implementation is fixed for the object's lifetime; nothing reassigns billingService
     * later.
     */
    init {
        when (StorePlatform.storePlatformType) {
            GOOGLE_PLAY ->
                billingService = BillingGoogleNew(activity)

            AMAZON_APPSTORE ->
                billingService = BillingAmazon(activity)

            RUSTORE ->
                billingService = BillingRustore(activity)

            else -> {
                // Billing is not initialized on other platforms
            }
        }
    }

    fun getPurchases() {
        billingService?.getPurchases()
    }

    fun requestDetails(ids: Array<String>?) {
        billingService?.requestDetails(ids)
    }

    fun requestDetails(ids: Array<String>?, productType: String) {
        billingService?.requestDetails(ids, productType)
    }

    fun purchase(sku: String?, payload: String?) {
        billingService?.purchase(sku, payload)
    }

    fun consume(token: String?) {
        billingService?.consume(token)
    }

    fun acknowledge(token: String?) {
        billingService?.acknowledge(token)
    }

    fun onMobileIntegrationInitialized() {
        billingService?.onMobileIntegrationInitialized()
    }

    override fun onPause() {
        billingService?.onPause()
    }

    override fun onResume() {
        billingService?.onResume()
    }

    override fun onCreate() {
        billingService?.onCreate()
    }

    override fun onStart() {
        billingService?.onStart()
    }

    override fun onStop() {
        billingService?.onStop()
    }

    override fun onDestroy() {
        billingService?.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only YooKassa's two request codes go to it. billingYooMoney is null until a YooKassa
        // purchase has started.
        if (requestCode == YooKassaBilling.REQUEST_CODE_TOKENIZE || requestCode == YooKassaBilling.REQUEST_CODE_CONFIRMATION)
            billingYooMoney?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * New intents are not forwarded to billingService here.
     */
    override fun onNewIntent(intent: Intent?) {

    }

    /**
     * Returns true on every call, whatever the store.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Returns false only when all four checks pass: the flag is on, the platform is Google Play,
     * and the currency is non-empty and contains "₽" or "RUB". A currency of "USD" returns true.
     */
    fun isNotForYooKassa(storeItem: StoreItem):Boolean{
        if (!BuildConfig.YOOKASSA_BILLING) {
            return true
        }

        if (!StorePlatform.googlePlay) {
            return true
        }

        if (storeItem.currency.isEmpty()) {
            return true
        }

        if (!storeItem.currency.contains("₽") && !storeItem.currency.contains("RUB")) {
            return true
        }
        return false
    }

    fun formatPrice(storeItem: StoreItem){
        storeItem.price = storeItem.price.replace("\u00A0", "").replace("\u202F", "")

        for (suffix in listOf(".00", ",00", ".0", ",0")) {
            if (storeItem.price.endsWith(suffix)) {
                storeItem.price = storeItem.price.removeSuffix(suffix)
                break
            }
        }

        storeItem.price = storeItem.price.replace(",", "").replace(".", "").replace("RUB", "").replace("₽", "")
    }

    fun purchaseInGameStoreItem(storeItem: StoreItem, productJson: String,  onComplete: ((String, String) -> Unit)?) {
        if(isNotForYooKassa(storeItem)){
            purchase(storeItem.sku, productJson)
            return
        }

        // Set before formatPrice, so the YooKassa purchase always carries "RUB" even when the
        // store reported "₽".
        storeItem.currency= "RUB"

        formatPrice(storeItem)

        // Each purchase replaces the previous instance, so onActivityResult reaches only the
        // latest one.
        billingYooMoney = YooKassaBilling(activity, storeItem, customerId)
        billingYooMoney?.purchase(onComplete)
    }

    /**
     * Shows the success toast when result data is present and the error toast otherwise.
     */
    private fun showToken(data: Intent?) {
        if (data != null) {
            Checkout.createTokenizationResult(data).paymentToken

            helperFuncs.showQuickToast("Успешно!")
        } else {
            showError()
        }
    }

    private fun showError() {
        helperFuncs.showQuickToast("Ошибка!")
    }

    /**
     * Returns null whatever store was chosen; the selected implementation's getCurrency is not
     * consulted.
     */
    fun getCurrency(): String? {
        return null
    }

    /**
     * Also returns null for every store, without asking billingService for its name.
     */
    fun getName(): String? {
        return null
    }
}
