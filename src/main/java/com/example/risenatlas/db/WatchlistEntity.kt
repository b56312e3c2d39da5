package com.example.risenatlas.db

/**
 * Equality and hashing compare all four fields, not only id.
 */
data class WatchlistEntity(
    val id: String,
    val name: String,
    val symbol: String,
    val image: String
)
