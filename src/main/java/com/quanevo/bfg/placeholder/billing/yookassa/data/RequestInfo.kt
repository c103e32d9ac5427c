package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

/**
 * The body of YooKassa's "create payment" request for a payment token made by the Checkout
 * tokenization. Null fields are left out of the JSON.
 */
data class RequestInfo(
    val amount: Amount,
    @SerializedName("payment_token") val paymentToken: String,
    /** true: the payment is taken at once, with no separate capture. */
    val capture: Boolean,
    val confirmation: Confirmation?,
    val description: String?,
    /** The shop's id of the customer (the Play Games player id, when signed in). */
    @SerializedName("merchant_customer_id") val merchantCustomerId: String?,
    val metadata: Map<String, String>?
) {
    /** value is a decimal string with two fraction digits, for example "1990.00". */
    data class Amount(val value: String, val currency: String)

    /** type "redirect": the payer confirms on YooKassa's page and is sent back to returnUrl. */
    data class Confirmation(
        val type: String,
        @SerializedName("return_url") val returnUrl: String
    )
}
