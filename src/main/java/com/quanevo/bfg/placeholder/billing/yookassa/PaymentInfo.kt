package com.quanevo.bfg.placeholder.billing.yookassa

import com.google.gson.annotations.SerializedName
import com.quanevo.bfg.placeholder.billing.yookassa.data.RequestInfo

/**
 * A payment as YooKassa returns it. Gson fills the fields from the JSON and leaves missing ones
 * null (false for paid).
 */
data class PaymentInfo(
    val id: String?,
    /** "pending", "waiting_for_capture", "succeeded" or "canceled". */
    val status: String?,
    val paid: Boolean,
    val amount: RequestInfo.Amount?,
    /** Present while the payer still has to confirm the payment (3-D Secure and the like). */
    val confirmation: Confirmation?,
    val description: String?,
    val metadata: Map<String, String>?
) {
    data class Confirmation(
        val type: String?,
        @SerializedName("confirmation_url") val confirmationUrl: String?
    )

    companion object {
        const val STATUS_PENDING = "pending"
        const val STATUS_SUCCEEDED = "succeeded"
    }
}
