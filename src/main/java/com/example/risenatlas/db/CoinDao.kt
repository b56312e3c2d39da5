/*
 * Declares the Room reads and writes for the watchlist and portfolio tables. Both reads return
 * Flows that emit a fresh list when their table changes, and each insert replaces any existing row
 * with the same id.
 */
package com.example.risenatlas.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface CoinDao {
    @Query("SELECT * FROM watchlist")
    fun getAllWatchlist(): Flow<List<WatchlistEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addToWatchlist(coin: WatchlistEntity)

    @Delete
    suspend fun removeFromWatchlist(coin: WatchlistEntity)

    @Query("SELECT * FROM portfolio")
    fun getAllPortfolio(): Flow<List<PortfolioEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updatePortfolio(asset: PortfolioEntity)

    @Delete
    suspend fun removeFromPortfolio(asset: PortfolioEntity)
}
