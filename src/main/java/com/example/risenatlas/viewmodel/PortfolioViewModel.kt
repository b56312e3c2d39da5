/*
 * Keeps the user's coin holdings in the local database and values them against live market prices.
 * portfolioItems mirrors the stored holdings as state for the UI, while refreshValues fetches the
 * market list and recomputes totalValue, setting isLoading for the duration. updateAsset writes or
 * removes a holding and then starts a refresh, so the total follows every edit.
 */
package com.example.risenatlas.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.risenatlas.data.repository.MarketRepository
import com.example.risenatlas.db.AppDatabase
import com.example.risenatlas.db.PortfolioEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PortfolioViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = MarketRepository()
    private val db = AppDatabase.getDatabase(application)

    /**
     * Stays subscribed to the database for 5 seconds after the last collector leaves, and holds an
     * empty list until the first emission arrives.
     */
    val portfolioItems = db.coinDao().getAllPortfolio()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val totalValue = mutableStateOf(0.0)
    val isLoading = mutableStateOf(false)

    fun refreshValues() {
        viewModelScope.launch {
            isLoading.value = true
            try {
                // Reads the stored holdings, not the collected snapshot, which may not hold a write
                // that updateAsset has just made yet.
                val currentItems = db.coinDao().getAllPortfolio().first()
                if (currentItems.isNotEmpty()) {
                    val marketData = repository.getMarket()
                    // Holdings without a matching market entry are left out of the total
                    totalValue.value = currentItems.sumOf { item ->
                        val coin = marketData.find { it.id == item.id }
                        // For example, an amount of 0.5 at a current_price of 40000.0 adds 20000.0
                        // to the total.
                        if (coin != null) item.amount * coin.current_price else 0.0
                    }
                } else {
                    totalValue.value = 0.0
                }
            } catch (e: Exception) {
                // A failure in the database read or the market fetch leaves totalValue at its
                // previous value.
                e.printStackTrace()
            } finally {
                isLoading.value = false
            }
        }
    }

    fun updateAsset(id: String, name: String, symbol: String, image: String, amount: Double) {
        viewModelScope.launch {
            // A zero or negative amount deletes the holding instead of storing it.
            if (amount <= 0) {
                db.coinDao().removeFromPortfolio(PortfolioEntity(id, name, symbol, image, amount))
            } else {
                db.coinDao().updatePortfolio(PortfolioEntity(id, name, symbol, image, amount))
            }
            // refreshValues launches its own coroutine, so this call returns before the new total
            // is computed.
            refreshValues()
        }
    }
}
