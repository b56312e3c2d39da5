/*
 * One row of the portfolio table, keyed by id, with a non-null amount.
 */
package com.example.risenatlas.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "portfolio")
data class PortfolioEntity(
    @PrimaryKey val id: String,
    val name: String,
    val symbol: String,
    val image: String,
    val amount: Double
)
