/*
 * Sends payment requests to the YooKassa REST API in coroutines and reports each outcome through a
 * callback. Each call launches on the class's own main-dispatcher scope and builds a fresh
 * Retrofit service through Builder, which wraps an OkHttp client carrying the YooKassa and
 * basic-auth interceptors. The callback then receives the returned PaymentInfo, or null if the
 * request throws.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

import com.quanevo.bfg.placeholder.billing.yookassa.data.RequestInfo
import com.quanevo.bfg.placeholder.helpers.web.BasicAuthInterceptor
import com.quanevo.bfg.placeholder.helpers.web.RestApiServiceBuilder

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import retrofit2.Retrofit

class YooKassaRestApiService {
    class Builder {
        internal val client: OkHttpClient
        internal val retrofit: Retrofit

        init {
            val clientBuilder = OkHttpClient.Builder()
            // OkHttp runs application interceptors in the order they are added, so this one sees
            // each request before the auth interceptor does.
            clientBuilder.addInterceptor(YooKassaRestApiInterceptor())
            clientBuilder.addInterceptor(BasicAuthInterceptor("YOUR_SHOP_ID", "YOUR_SECRET_KEY"))

            client = clientBuilder.build()
            // baseUrl is read when a Builder is created, so changing it affects only services
            // built afterwards.
            retrofit = RestApiServiceBuilder.build(baseUrl, client)
        }

        fun <T> build(service: Class<T>): T = retrofit.create(service)
    }

    companion object {
        /** YooKassa's API; tests point it at a local server. */
        @JvmStatic
        var baseUrl = "https://api.yookassa.ru/v3/"
    }

    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main

    private val scope = CoroutineScope(Job() + mainDispatcher)

    fun postPayment(requestData: RequestInfo, onResult: (PaymentInfo?) -> Unit) {
        scope.launch {
            val service = Builder().build(YooKassaRestApi::class.java)
            try {
                val paymentInfo = service.postPayment(requestData)
                withContext(mainDispatcher) {
                    onResult(paymentInfo)
                }
            } catch (e: Exception) {
                withContext(mainDispatcher) {
                    onResult(null)
                }
            }
        }

    }

    fun getPaymentStatus(paymentId: String, onResult: (PaymentInfo?) -> Unit) {
        scope.launch {
            val service = Builder().build(YooKassaRestApi::class.java)
            try {
                val paymentInfo = service.getPaymentStatus(paymentId)
                withContext(mainDispatcher) {
                    onResult(paymentInfo)
                }
            } catch (e: Exception) {
                withContext(mainDispatcher) {
                    onResult(null)
                }
            }
        }
    }
}
