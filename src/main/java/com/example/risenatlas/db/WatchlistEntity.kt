/*
 * Room row for the "watchlist" table; each row is keyed uniquely by id.
 */
package com.example.risenatlas.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "watchlist")
data class WatchlistEntity(
    @PrimaryKey val id: String,
    val name: String,
    val symbol: String,
    val image: String
)
