package com.quanevo.bfg.placeholder.billing.yookassa

import java.util.UUID

import okhttp3.Interceptor
import okhttp3.Response

/**
 * YooKassa requires an Idempotence-Key header on every POST: a request repeated with the same key
 * creates the payment only once. Each call gets a new key; OkHttp's own retries of that call keep
 * it, because they happen after this interceptor.
 */
class YooKassaRestApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.method() != "POST") {
            return chain.proceed(request)
        }
        return chain.proceed(
            request.newBuilder()
                .header("Idempotence-Key", UUID.randomUUID().toString())
                .build()
        )
    }
}
