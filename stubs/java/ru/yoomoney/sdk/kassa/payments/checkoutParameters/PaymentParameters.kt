/*
 * Stand-in for the YooKassa mobile SDK (ru.yoomoney.sdk.kassa.payments): not served by any
 * registry here; only the members the game calls. There is no payment screen: nothing is paid
 * unless a test hands the activity a tokenization result (an intent with EXTRA_PAYMENT_TOKEN).
 */
package ru.yoomoney.sdk.kassa.payments.checkoutParameters

import java.math.BigDecimal
import java.util.Currency

class Amount(val value: BigDecimal, val currency: Currency)

enum class PaymentMethodType {
    BANK_CARD,
    SBP
}

enum class SavePaymentMethod {
    ON,
    OFF,
    USER_SELECTS
}

class PaymentParameters(
    val amount: Amount,
    val title: String,
    val subtitle: String,
    val clientApplicationKey: String,
    val shopId: String,
    val savePaymentMethod: SavePaymentMethod,
    val customerId: String? = null
)
