/*
 * Fetches coin market data from CoinGecko through the shared Retrofit client and turns that data
 * into text prompts for an OpenRouter chat completion. getMarket and getCoinById return API
 * results as they are and let any exception reach the caller. Both analysis methods build a prompt
 * and pass it through callAI, which always answers with a display string. The only state is the
 * constant authorization value, so the methods can be called in any order.
 */
package com.example.risenatlas.data.repository

import com.example.risenatlas.data.api.RetrofitInstance
import com.example.risenatlas.data.model.Coin
import com.example.risenatlas.data.model.Message
import com.example.risenatlas.data.model.OpenRouterRequest

import java.io.IOException
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

import retrofit2.HttpException

class MarketRepository {
    /**
     * Sent unchanged as the authorization header on every completion request made by callAI.
     */
    private val openRouterKey = "Bearer YOUR_OPENROUTER_API_KEY"

    /**
     * Nothing is caught here, so network or HTTP failures reach the caller, unlike the analysis
     * methods.
     */
    suspend fun getMarket(category: String? = null) =
        RetrofitInstance.coinGeckoApi.getMarkets(category = category)

    // Looks the coin up among the first 100 market entries only.
    suspend fun getCoinById(id: String): Coin? {
        // Unlike getMarket this asks for sparkline data, and failures propagate to the caller.
        val allCoins = RetrofitInstance.coinGeckoApi.getMarkets(perPage = 100, sparkline = true)
        // Null when the id is absent from that page; if an id appeared twice the first entry would
        // win.
        return allCoins.find { it.id == id }
    }

    suspend fun getAIAnalysis(coins: List<Coin>): String {
        // The empty case returns a fixed message without making any network call.
        if (coins.isEmpty()) return "No market data available for analysis."
        
        // Only the first ten coins in list order are used, one line each, e.g. a coin named
        // Bitcoin with symbol btc gives "Bitcoin (BTC): $<price>, 24h Change: <change>%";
        // Locale.ROOT keeps the uppercasing independent of the device locale.
        val coinData = coins.take(10).joinToString("\n") { 
            "${it.name} (${it.symbol.uppercase(Locale.ROOT)}): $${it.current_price}, 24h Change: ${it.price_change_percentage_24h}%" 
        }
        
        // trimIndent removes the shared indentation so the prompt lines start at column zero while
        // keeping the blank line before Data.
        val prompt = """
            You are a world-class crypto market analyst. 
            Based on the following market data of top coins, provide a concise, intelligent, and professional 3-sentence summary of the current market state and one actionable insight for a retail investor.
            
            Data:
            $coinData
        """.trimIndent()

        return callAI(prompt)
    }

    /**
     * The returned text comes from callAI, so it may be an error message instead of an analysis.
     */
    suspend fun getDeepDiveAnalysis(coin: Coin): String {
        val prompt = """
            Perform a deep technical and fundamental "Deep-Dive" analysis for ${coin.name} (${coin.symbol.uppercase(Locale.ROOT)}).
            Current Price: $${coin.current_price}
            24h Change: ${coin.price_change_percentage_24h}%
            
            Provide a professional analysis in 4 concise bullet points covering:
            1. Price Momentum
            2. Relative Strength
            3. Sentiment
            4. Short-term Prediction
        """.trimIndent()

        return callAI(prompt)
    }

    /**
     * HTTP, network and other exceptions are turned into display strings, so callers always get a
     * message back. Cancellation alone is passed on, so a cancelled caller stops.
     */
    private suspend fun callAI(prompt: String): String {
        // The request carries a single user message and no other role.
        val request = OpenRouterRequest(
            messages = listOf(Message(role = "user", content = prompt))
        )
        
        return try {
            val response = RetrofitInstance.openRouterApi.getCompletion(
                authHeader = openRouterKey,
                request = request
            )
            
            // An error object in the response takes priority over any choices it also contains.
            if (response.error != null) {
                "Analyst is busy: ${response.error.message}"
            } else if (response.choices.isNullOrEmpty()) {
                "Analyst provided no insights. Please try again."
            } else {
                // Only the first choice's content is returned and any further choices are ignored.
                response.choices.first().message.content
            }
        } catch (e: HttpException) {
            // An empty or missing error body falls back to the exception message, e.g. a 401 with
            // an empty body yields "AI Error 401: " followed by that message.
            val errorBody = e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }
            "AI Error ${e.code()}: ${errorBody ?: e.message()}"
        } catch (e: IOException) {
            "Expert analyst is offline. Please check your internet connection."
        } catch (e: CancellationException) {
            // CancellationException is a subclass of Exception, so this catch has to come before
            // the general one or cancellation would be turned into a text result.
            throw e
        } catch (e: Exception) {
            // Any other failure is logged and becomes a message, with "Unknown error" when the
            // exception carries no message.
            e.printStackTrace()
            "Expert analyst is offline. (${e.localizedMessage ?: "Unknown error"})"
        }
    }
}
