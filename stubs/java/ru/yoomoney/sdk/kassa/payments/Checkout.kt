/*
 * Stand-in for the YooKassa mobile SDK (ru.yoomoney.sdk.kassa.payments): not served by any
 * registry here; only the members the game calls. There is no payment screen: nothing is paid
 * unless a test hands the activity a tokenization result (an intent with EXTRA_PAYMENT_TOKEN).
 */
package ru.yoomoney.sdk.kassa.payments

import android.content.Context
import android.content.Intent
import android.net.Uri

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters

object Checkout {
    const val EXTRA_PAYMENT_TOKEN = "ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_TOKEN"
    const val EXTRA_PAYMENT_METHOD_TYPE = "ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_METHOD_TYPE"

    private const val ACTION_TOKENIZE = "ru.yoomoney.sdk.kassa.payments.action.TOKENIZE"
    private const val ACTION_CONFIRM = "ru.yoomoney.sdk.kassa.payments.action.CONFIRM"

    /** The tokenization screen's intent, for startActivityForResult; it shows what is paid. */
    @JvmStatic
    fun createTokenizeIntent(context: Context, paymentParameters: PaymentParameters): Intent =
        Intent(ACTION_TOKENIZE)
            .setPackage(context.packageName)
            .putExtra("amount", paymentParameters.amount.value.toPlainString())
            .putExtra("currency", paymentParameters.amount.currency.currencyCode)
            .putExtra("title", paymentParameters.title)
            .putExtra("subtitle", paymentParameters.subtitle)
            .putExtra("shopId", paymentParameters.shopId)
            .putExtra("customerId", paymentParameters.customerId)

    /** Reads the tokenization screen's answer; throws when the answer holds no token. */
    @JvmStatic
    fun createTokenizationResult(data: Intent): TokenizationResult {
        val token = data.getStringExtra(EXTRA_PAYMENT_TOKEN)
            ?: throw IllegalArgumentException("The intent holds no payment token")
        val type = data.getStringExtra(EXTRA_PAYMENT_METHOD_TYPE)
        return TokenizationResult(token, if (type == null) PaymentMethodType.BANK_CARD else PaymentMethodType.valueOf(type))
    }

    /** The confirmation (3-D Secure) screen's intent for a payment's confirmation URL. */
    @JvmStatic
    fun createConfirmationIntent(context: Context, confirmationUrl: String, paymentMethodType: PaymentMethodType): Intent =
        Intent(ACTION_CONFIRM, Uri.parse(confirmationUrl))
            .setPackage(context.packageName)
            .putExtra(EXTRA_PAYMENT_METHOD_TYPE, paymentMethodType.name)
}
