/*
 * Stand-in for the YooKassa mobile SDK (ru.yoomoney.sdk.kassa.payments): not served by any
 * registry here; only the members the game calls. There is no payment screen: nothing is paid
 * unless a test hands the activity a tokenization result (an intent with EXTRA_PAYMENT_TOKEN).
 */
package ru.yoomoney.sdk.kassa.payments

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType

class TokenizationResult(val paymentToken: String, val paymentMethodType: PaymentMethodType)
