package com.example.risenatlas.data.model

/**
 * One entry of CoinGecko's /coins/markets list; the field names are the JSON keys.
 */
data class Coin(
    val id: String,
    val symbol: String,
    val name: String,
    val image: String,
    val current_price: Double,
    val price_change_percentage_24h: Double
)
