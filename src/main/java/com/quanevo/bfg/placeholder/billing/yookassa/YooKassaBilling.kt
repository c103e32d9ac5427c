/*
 * Runs a single purchase as a chain of callbacks. purchase opens the first Checkout screen, and
 * the hosting activity must pass its results to onActivityResult. The request code then sends each
 * result on to the token step or the confirmation step. Three fields carry the purchase from one
 * callback to a later one: the completion callback, the tokenized payment method and the created
 * payment id. Each failing branch ends in fail, which logs and reports the sku to the native
 * billing side, and success goes only to onComplete.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.quanevo.bfg.placeholder.billing.Billing
import com.quanevo.bfg.placeholder.billing.StoreItem
import com.quanevo.bfg.placeholder.billing.yookassa.data.RequestInfo

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency

import ru.yoomoney.sdk.kassa.payments.Checkout
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.Amount
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.SavePaymentMethod

/**
 * One ruble purchase of an in-game item through YooKassa:
 * 1. Checkout's tokenization screen (request code 1) turns the payer's card into a payment token;
 * 2. the payment is created from the token through YooKassa's REST API;
 * 3. if the payment asks for confirmation (3-D Secure), Checkout's confirmation screen runs
 *    (request code 2);
 * 4. the payment's status is read: "succeeded" calls onComplete(payment id, payment JSON).
 * Any other outcome reports a failed purchase of the item to the game (code 1 when the payer
 * cancelled a screen, 6 otherwise). storeItem holds the price in whole rubles, e.g. "1990".
 */
class YooKassaBilling(
    private val activity: Activity,
    private val storeItem: StoreItem,
    private val customerId: String?
) {
    /**
     * Set by purchase and invoked only from readStatus once the payment reads "succeeded"; when it
     * is null, a succeeded payment calls nothing.
     */
    private var onComplete: ((String, String) -> Unit)? = null
    /**
     * Kept from the tokenization result so that the confirmation screen opens for the same payment
     * method; if it is still null, startConfirmation uses BANK_CARD.
     */
    private var paymentMethodType: PaymentMethodType? = null
    /**
     * Set as soon as the created payment has an id; onConfirmed gets only a result code, so it
     * reads the status through this field.
     */
    private var paymentId: String? = null
    private val restApiService = YooKassaRestApiService()

    /**
     * Stores the callback before anything else so that later steps can reach it; the tokenization
     * result arrives later through onActivityResult. Currency.getInstance throws for an unknown
     * ISO code, and that lands in the catch.
     */
    fun purchase(onComplete: ((String, String) -> Unit)?) {
        this.onComplete = onComplete
        try {
            val parameters = PaymentParameters(
                amount = Amount(amountValue(), Currency.getInstance(storeItem.currency)),
                title = storeItem.productName,
                subtitle = storeItem.productDesc,
                clientApplicationKey = CLIENT_APPLICATION_KEY,
                shopId = SHOP_ID,
                savePaymentMethod = SavePaymentMethod.OFF,
                customerId = customerId
            )
            activity.startActivityForResult(Checkout.createTokenizeIntent(activity, parameters), REQUEST_CODE_TOKENIZE)
        } catch (e: Exception) {
            // A price that is no number, or no tokenization screen on the device.
            fail(CODE_ERROR, "Tokenization not started: $e")
        }
    }

    /**
     * Shared by the Checkout amount and the REST request, so both carry the same value: "1990"
     * gives 1990.00, and "9.995" rounds half up to 10.00; a price that is no number throws
     * NumberFormatException.
     */
    private fun amountValue(): BigDecimal = BigDecimal(storeItem.price).setScale(2, RoundingMode.HALF_UP)

    /**
     * The hosting activity must forward its results here; any request code other than 1 or 2 is
     * ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_TOKENIZE -> onTokenized(resultCode, data)
            REQUEST_CODE_CONFIRMATION -> onConfirmed(resultCode)
        }
    }

    private fun onTokenized(resultCode: Int, data: Intent?) {
        // A closed or backed-out screen gives RESULT_CANCELED, and that case and a missing intent
        // are both reported as a user cancellation.
        if (resultCode != Activity.RESULT_OK || data == null) {
            fail(CODE_USER_CANCELED, "Tokenization cancelled")
            return
        }
        val request: RequestInfo
        try {
            val result = Checkout.createTokenizationResult(data)
            paymentMethodType = result.paymentMethodType
            // toPlainString keeps the amount out of exponent notation, the return URL is built
            // from the app's package name, and the sku travels in the metadata.
            request = RequestInfo(
                amount = RequestInfo.Amount(amountValue().toPlainString(), storeItem.currency),
                paymentToken = result.paymentToken,
                capture = true,
                confirmation = RequestInfo.Confirmation("redirect", activity.packageName + "://yookassa/return"),
                description = storeItem.productName,
                merchantCustomerId = customerId,
                metadata = mapOf("sku" to storeItem.sku)
            )
        } catch (e: Exception) {
            fail(CODE_ERROR, "No tokenization result: $e")
            return
        }
        restApiService.postPayment(request) { onPaymentCreated(it) }
    }

    private fun onPaymentCreated(payment: PaymentInfo?) {
        val id = payment?.id
        if (payment == null || id == null) {
            fail(CODE_ERROR, "Payment not created")
            return
        }
        paymentId = id
        val confirmationUrl = payment.confirmation?.confirmationUrl
        // Only a pending payment with a confirmation URL opens the confirmation screen; any other
        // payment, for example one already succeeded or canceled at creation, goes straight to the
        // status read, which decides the outcome.
        if (payment.status == PaymentInfo.STATUS_PENDING && confirmationUrl != null) {
            startConfirmation(confirmationUrl)
        } else {
            readStatus(id)
        }
    }

    private fun startConfirmation(confirmationUrl: String) {
        try {
            val intent = Checkout.createConfirmationIntent(
                activity,
                confirmationUrl,
                paymentMethodType ?: PaymentMethodType.BANK_CARD
            )
            activity.startActivityForResult(intent, REQUEST_CODE_CONFIRMATION)
        } catch (e: Exception) {
            fail(CODE_ERROR, "Confirmation not started: $e")
        }
    }

    private fun onConfirmed(resultCode: Int) {
        val id = paymentId
        // paymentId is null when no payment was created before this result arrived.
        if (id == null) {
            fail(CODE_ERROR, "Confirmation without a payment")
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            fail(CODE_USER_CANCELED, "Confirmation cancelled")
            return
        }
        readStatus(id)
    }

    /**
     * Reads the status afresh instead of trusting the creation or confirmation answer; only
     * "succeeded" completes, so "pending" or "waiting_for_capture" fail with code 6. The payment
     * id falls back to the requested one when the answer has none.
     */
    private fun readStatus(id: String) {
        restApiService.getPaymentStatus(id) { payment ->
            if (payment != null && payment.status == PaymentInfo.STATUS_SUCCEEDED) {
                onComplete?.invoke(payment.id ?: id, Gson().toJson(payment))
            } else {
                fail(CODE_ERROR, "Payment $id not succeeded: " + payment?.status)
            }
        }
    }

    private fun fail(code: Int, reason: String) {
        Log.e(TAG, reason)
        // The receipt is empty, and each caller returns right after this call.
        Billing.nativeBillingPurchase(Billing.REQUEST_PURCHASE, code, storeItem.sku, "")
    }

    companion object {
        private const val TAG = "YooKassaBilling"

        /**
         * Other screens of the hosting activity must not reuse 1 or 2, or onActivityResult would
         * treat their results as Checkout results.
         */
        const val REQUEST_CODE_TOKENIZE = 1
        const val REQUEST_CODE_CONFIRMATION = 2

        // Play Billing response codes, as the game reads them.
        private const val CODE_USER_CANCELED = 1
        private const val CODE_ERROR = 6

        private const val CLIENT_APPLICATION_KEY = "YOUR_CLIENT_APPLICATION_KEY"
        private const val SHOP_ID = "YOUR_SHOP_ID"
    }
}
