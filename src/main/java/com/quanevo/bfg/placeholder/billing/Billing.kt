package com.quanevo.bfg.placeholder.billing

import android.util.Log

import com.quanevo.bfg.placeholder.GameActivity

/**
 * Base of the store billings. BillingService picks one of them and forwards the engine's calls and
 * the activity's lifecycle to it.
 *
 * Tokens: the engine is told each purchase by its product id (message 6000), and it later consumes
 * or acknowledges the purchase with that same product id. Each store billing keeps the map from
 * product id to its own purchase token or receipt.
 */
abstract class Billing : ActivityObserver() {

    /** Restore: reports every owned, unfinished purchase to the game. */
    abstract fun getPurchases()

    abstract fun requestDetails(ids: Array<String>?)

    /** Sends each product's price to the engine as message 5000. productType is "inapp" or "subs". */
    abstract fun requestDetails(ids: Array<String>?, productType: String?)

    abstract fun purchase(sku: String?, payload: String?)

    abstract fun consume(token: String?)

    abstract fun acknowledge(token: String?)

    abstract fun getCurrency(): String?

    abstract fun getName(): String?

    /** Called once the engine's store layer is up and can take purchase results. */
    abstract fun onMobileIntegrationInitialized()

    companion object {
        private const val TAG = "Billing"

        /** The request code of a purchase flow, the first argument of every purchase report. */
        const val REQUEST_PURCHASE = 1001

        /**
         * Reports the result of a purchase request to the game through
         * GameActivity.nativeCheckPurchase. responseCode is a Play Billing response code (0 is
         * success, 1 cancelled by the user, 6 an error, ...), which the game turns into its purchase
         * state. A null productId reaches the game as the error result with no product (code 11).
         * purchaseData is the store's receipt, kept in the log only.
         */
        @JvmStatic
        fun nativeBillingPurchase(requestCode: Int, responseCode: Int, productId: String?, purchaseData: String?) {
            Log.d(TAG, "Purchase result for request $requestCode: code $responseCode, product $productId, data $purchaseData")
            val activity = GameActivity.getGameActivity() ?: return
            val ids = if (productId == null) null else arrayOf(productId)
            // Store clients may answer on their own threads; the game state is changed on the UI
            // thread only. runOnUiThread runs at once when already there.
            activity.runOnUiThread { activity.nativeCheckPurchase(responseCode, ids) }
        }
    }
}
