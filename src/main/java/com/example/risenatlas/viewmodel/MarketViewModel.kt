package com.example.risenatlas.viewmodel

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.risenatlas.data.model.Coin
import com.example.risenatlas.data.repository.MarketRepository
import com.example.risenatlas.db.AppDatabase
import com.example.risenatlas.db.WatchlistEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MarketViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MarketRepository()
    private val db = AppDatabase.getDatabase(application)

    // --- Market Data State ---
    val coins: MutableState<List<Coin>> = mutableStateOf<List<Coin>>(emptyList())
    val aiAnalysis: MutableState<String> = mutableStateOf("Fetching intelligence...")
    /**
     * Starts true because init starts a fetch straight away.
     */
    val isLoading: MutableState<Boolean> = mutableStateOf(true)

    // True while the AI analysis request is running
    val isAiLoading: MutableState<Boolean> = mutableStateOf(false)

    // --- Database & Watchlist State ---
    val watchlist: StateFlow<List<WatchlistEntity>> = db.coinDao().getAllWatchlist()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // --- Filter State ---
    val selectedCategory: MutableState<String?> = mutableStateOf<String?>(null) // Null = no category filter

    // The market request still running, cancelled by the next one so that its older list can't
    // overwrite the newer.
    private var marketJob: Job? = null

    init {
        fetchMarket()
    }

    fun selectCategory(category: String?) {
        selectedCategory.value = category
        fetchMarket() // Reload the market with the new category
    }

    fun refresh() {
        fetchMarket()
    }

    private fun fetchMarket() {
        marketJob?.cancel()
        marketJob = viewModelScope.launch {
            try {
                isLoading.value = true
                // Pass the selected category to the repository
                val result = repository.getMarket(selectedCategory.value)
                coins.value = result

                // Only fetch AI analysis when no category is selected
                if (selectedCategory.value == null) {
                    fetchAiAnalysis(result)
                }
            } catch (e: Exception) {
                // On failure, coins keeps its previous list.
                e.printStackTrace()
            } finally {
                // A cancelled request leaves the flag to the one that replaced it.
                if (isActive) isLoading.value = false
            }
        }
    }

    private fun fetchAiAnalysis(currentCoins: List<Coin>) {
        if (currentCoins.isEmpty()) return
        // Returns with no request on an empty list, so aiAnalysis keeps its previous text.
        viewModelScope.launch {
            try {
                isAiLoading.value = true

                // Show a placeholder while the analysis is fetched
                aiAnalysis.value = "Analyzing market trends..."

                // Runs in its own coroutine, so isLoading turns false without waiting for this
                // request.
                val analysis = repository.getAIAnalysis(currentCoins)
                aiAnalysis.value = analysis
            } catch (e: Exception) {
                aiAnalysis.value = "Expert analysis currently offline."
            } finally {
                isAiLoading.value = false
            }
        }
    }

    fun toggleWatchlist(coin: Coin) {
        viewModelScope.launch {
            // Membership is decided by id against the current watchlist value, so a coin counts as
            // saved even if its other fields differ.
            val isFavorite = watchlist.value.any { it.id == coin.id }
            val dao = db.coinDao()
            val entity = WatchlistEntity(
                coin.id,
                coin.name,
                coin.symbol,
                coin.image
            )
            if (isFavorite) {
                dao.removeFromWatchlist(entity)
            } else {
                dao.addToWatchlist(entity)
            }
        }
    }
}
