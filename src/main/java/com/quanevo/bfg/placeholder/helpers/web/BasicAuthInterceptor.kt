/*
 * Adds the same precomputed Basic credentials to each request in the OkHttp chain, replacing any
 * Authorization header already set.
 */
package com.quanevo.bfg.placeholder.helpers.web

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs every request with HTTP Basic authentication: "Authorization: Basic base64(user:password)".
 */
class BasicAuthInterceptor(user: String, password: String) : Interceptor {
    /**
     * Encoded once at construction, not per request.
     */
    private val credentials: String = Credentials.basic(user, password)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Authorization", credentials)
            .build()
        return chain.proceed(request)
    }
}
