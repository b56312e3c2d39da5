package com.example.risenatlas.data.api

import com.example.risenatlas.data.model.Coin
import retrofit2.http.GET
import retrofit2.http.Query

interface CoinGeckoApi {
    /**
     * Retrofit leaves out a null query parameter, so a null category asks for the whole market.
     */
    @GET("coins/markets")
    suspend fun getMarkets(
        @Query("vs_currency") vsCurrency: String = "usd",
        @Query("order") order: String = "market_cap_desc",
        @Query("category") category: String? = null,
        @Query("per_page") perPage: Int = 20,
        @Query("page") page: Int = 1,
        @Query("sparkline") sparkline: Boolean = false
    ): List<Coin>
}
