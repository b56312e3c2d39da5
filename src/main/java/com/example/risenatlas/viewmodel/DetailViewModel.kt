/*
 * Exposes a coin's details and a deep-dive analysis text as Compose state for a detail screen.
 * loadCoinDetail looks up the coin by id and, when it is found, starts fetchDeepDive in a separate
 * coroutine. As a result, isLoading turns false as soon as the lookup finishes, while deepDive
 * keeps moving from its placeholder to the analysis or a failure message.
 */
package com.example.risenatlas.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.risenatlas.data.model.Coin
import com.example.risenatlas.data.repository.MarketRepository
import kotlinx.coroutines.launch

class DetailViewModel : ViewModel() {
    private val repository = MarketRepository()

    val coin = mutableStateOf<Coin?>(null)
    val deepDive = mutableStateOf("Preparing deep-dive analysis...")
    val isLoading = mutableStateOf(true)

    /**
     * Loads the specific coin using the repository's search method.
     */
    fun loadCoinDetail(id: String) {
        viewModelScope.launch {
            try {
                isLoading.value = true

                // A null result leaves coin null and skips the deep dive, and isLoading still
                // clears in finally.
                val result = repository.getCoinById(id)
                coin.value = result

                // If the coin was found, trigger the deep dive
                result?.let {
                    fetchDeepDive(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * Fetches the deep-dive analysis for the coin from the repository.
     */
    private fun fetchDeepDive(coin: Coin) {
        viewModelScope.launch {
            try {
                deepDive.value = "Expert is reviewing charts..."
                val analysis = repository.getDeepDiveAnalysis(coin)
                deepDive.value = analysis
            } catch (e: Exception) {
                deepDive.value = "Analysis failed."
            }
        }
    }
}
