/*
 * Checks, without the UI, the rules behind the screens: how AI failures become messages, how a
 * coin beyond the first market page is looked up, which start state a half-set-up user gets, how
 * the portfolio total is priced and how the male voice is picked. Each test builds the repository
 * or view model directly and waits on its output.
 */
package com.example.risenatlas

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import com.example.risenatlas.data.SecurityManager
import com.example.risenatlas.data.model.Coin
import com.example.risenatlas.data.repository.MarketRepository
import com.example.risenatlas.viewmodel.AppAuthState
import com.example.risenatlas.viewmodel.MainViewModel
import com.example.risenatlas.viewmodel.PortfolioViewModel
import com.example.risenatlas.viewmodel.SettingsViewModel
import com.sun.net.httpserver.HttpExchange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.respond
import java.util.Locale

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val fresh = FreshApp()

    private val repository = MarketRepository()
    /**
     * Bitcoin at 67,250.12 with +2.15%, the same figures the market list shows.
     */
    private val bitcoin = Coin("bitcoin", "btc", "Bitcoin", "", 67250.12, 2.15)

    /** Serves one crafted reply in place of the OpenRouter stand-in while the analysis is asked for. */
    private fun analysisWith(reply: (HttpExchange) -> Unit): String {
        // This path is more specific than the server's other contexts, so it takes the chat
        // requests while it is registered. use closes the exchange once the reply is written.
        val context = Stand.server.createContext("/api/v1/chat/completions") { exchange -> exchange.use(reply) }
        try {
            return runBlocking { repository.getAIAnalysis(listOf(bitcoin)) }
        } finally {
            // Removed in finally, so a failed call does not leave the crafted reply in place for
            // later requests.
            Stand.server.removeContext(context)
        }
    }

    @Test
    fun callAiTurnsEachFailureIntoAMessage() {
        // An error object in a 200 reply is reported with its message, even though an empty
        // choices list sits beside it.
        assertEquals("Analyst is busy: Rate limited",
            analysisWith { respond(it, 200, """{"error":{"message":"Rate limited"},"choices":[]}""") })
        assertEquals("Analyst provided no insights. Please try again.",
            analysisWith { respond(it, 200, """{"choices":[]}""") })
        // A non-2xx status gives AI Error with the code and the body. With an empty body the HTTP
        // reason phrase is used, so 503 gives Service Unavailable.
        assertEquals("AI Error 500: model failed", analysisWith { respond(it, 500, "model failed") })
        assertEquals("AI Error 503: Service Unavailable", analysisWith { respond(it, 503, "") })
        assertEquals("Expert analyst is offline. Please check your internet connection.",
            analysisWith { it.close() })
        assertEquals("No market data available for analysis.", runBlocking { repository.getAIAnalysis(emptyList()) })
    }

    @Test
    fun coinOutsideTheFirstMarketPageIsStillFound() = runBlocking {
        assertNull(repository.getMarket().find { it.id == "the-sandbox" })
        assertNotNull(repository.getCoinById("the-sandbox"))
    }

    @Test
    fun savedPinWithoutOnboardingStillShowsOnboarding() {
        runBlocking { SecurityManager(app).savePin("24680") }
        val viewModel = MainViewModel(app)
        val scope = CoroutineScope(Dispatchers.Main)
        var state: AppAuthState = AppAuthState.Loading
        // The collector runs on the main dispatcher, which only makes progress while waitFor idles
        // the main looper.
        scope.launch { viewModel.authState.collect { state = it } }
        waitFor { state != AppAuthState.Loading }
        scope.cancel()
        assertEquals(AppAuthState.Onboarding, state)
    }

    @Test
    fun portfolioTotalLeavesOutCoinsWithoutAMarketEntry() {
        val viewModel = PortfolioViewModel(app)
        // The Sandbox lies outside the market page that the total is priced from.
        viewModel.updateAsset("the-sandbox", "The Sandbox", "sand", "", 100.0)
        viewModel.updateAsset("bitcoin", "Bitcoin", "btc", "", 0.5)
        // The updates land asynchronously, so the test waits for the total to pass 30,000 before
        // checking its exact value.
        waitFor { viewModel.totalValue.value > 30000 }
        // Only Bitcoin counts: 0.5 × 67,250.12 = 33,625.06, and the 100 SAND add nothing.
        assertEquals(33625.06, viewModel.totalValue.value, 0.001)
    }

    @Test
    fun maleVoiceNeverTakesAFemaleVoice() {
        ShadowTextToSpeech.addVoice(Voice("en-us-x-female", Locale.US, 300, 200, false, emptySet()))
        SettingsViewModel(app)
        // The engine reports ready; male is the default, and "female" contains "male".
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // onInit is called by hand so that the voice choice runs at this point.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // With only a voice named female available, male mode sets no voice at all.
        assertNull(tts.currentVoice)
    }
}
