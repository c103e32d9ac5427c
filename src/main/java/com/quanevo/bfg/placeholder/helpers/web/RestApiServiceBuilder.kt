package com.quanevo.bfg.placeholder.helpers.web

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit instance of a REST API: its requests go through client, and JSON bodies are
 * read and written with Gson.
 */
object RestApiServiceBuilder {
    fun build(baseUrl: String, client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
