package com.example.risenatlas.data.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base URLs are read once; the system properties risenatlas.coingecko.url and
 * risenatlas.openrouter.url point the app at other servers.
 */
object RetrofitInstance {
    private fun retrofit(property: String, defaultUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty(property, defaultUrl))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val coinGeckoApi: CoinGeckoApi by lazy {
        retrofit("risenatlas.coingecko.url", "https://api.coingecko.com/api/v3/").create(CoinGeckoApi::class.java)
    }

    val openRouterApi: OpenRouterApi by lazy {
        retrofit("risenatlas.openrouter.url", "https://openrouter.ai/api/v1/").create(OpenRouterApi::class.java)
    }
}
