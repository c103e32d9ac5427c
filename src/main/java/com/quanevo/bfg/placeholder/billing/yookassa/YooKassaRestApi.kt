package com.quanevo.bfg.placeholder.billing.yookassa

import com.quanevo.bfg.placeholder.billing.yookassa.data.RequestInfo

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * YooKassa's payments API, relative to its "v3/" base URL. A non-2xx answer throws
 * retrofit2.HttpException.
 */
interface YooKassaRestApi {
    /** Creates a payment from a tokenized payment method. */
    @POST("payments")
    suspend fun postPayment(@Body requestInfo: RequestInfo): PaymentInfo

    /** Reads the current state of the payment with this id. */
    @GET("payments/{payment_id}")
    suspend fun getPaymentStatus(@Path("payment_id") paymentId: String): PaymentInfo
}
