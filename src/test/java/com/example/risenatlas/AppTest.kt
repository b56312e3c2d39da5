/*
 * Drives the whole app through its Compose screens under Robolectric, from first launch to each
 * main task, against the local HTTP server. FreshApp runs first and seeds the stored user, then
 * the compose rule starts MainActivity. Every test therefore begins at the PIN screen or at
 * onboarding. Each step waits on visible text, because data arrives from other threads. Some
 * checks reach past the screen into the text-to-speech shadow, SecurityManager and WorkManager.
 */
package com.example.risenatlas

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkManager
import com.example.risenatlas.data.SecurityManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** Each job as a new user does it, from MainActivity, with the stand-ins serving both APIs. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Order 0 makes the stored user exist before the activity, started by the rule at order 1,
     * reads it.
     */
    @get:Rule(order = 0)
    val fresh = FreshApp("Ada Lovelace", "24680")

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun shows(text: String) = compose.onAllNodesWithTextCount(text) > 0

    private fun unlock() {
        // The PIN typed here must match the one FreshApp saved above.
        compose.awaitText("ENTER YOUR PIN")
        compose.onNodeWithText("PIN").performTextInput("24680")
        compose.onNodeWithText("UNLOCK").performClick()
        compose.awaitText("RISEN ATLAS MARKET")
    }

    @Test
    fun marketListComesFromCoinGecko() {
        unlock()
        compose.awaitText("Bitcoin")
        // These are Bitcoin's price and 24-hour change as the market list formats them, with an
        // explicit sign on the change.
        compose.onNodeWithText("$67,250.12").assertIsDisplayed()
        compose.onNodeWithText("+2.15%").assertIsDisplayed()
        // Only the first word of the saved name Ada Lovelace is greeted, just as Grace Hopper
        // gives Welcome back, Grace further down.
        compose.onNodeWithText("Welcome back, Ada").assertIsDisplayed()
    }

    @Test
    fun aiSummaryNamesTheMoversAndIsSpoken() {
        unlock()
        // The ten largest coins go into the prompt: Shiba Inu gains most, Dogecoin loses most.
        val summary = "Across 10 coins over 24h, Shiba Inu (SHIB) leads with +7.91%, while Dogecoin (DOGE) lags most at -3.87%."
        compose.awaitText(summary)
        compose.onNodeWithContentDescription("Speak analysis").performClick()
        compose.waitForIdle()
        // The text handed to the last TextToSpeech created must be exactly the summary shown on
        // screen.
        assertEquals(summary, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun searchMatchesNameOrSymbol() {
        unlock()
        compose.awaitText("Bitcoin")
        compose.onNodeWithText("Search by name or symbol").performTextInput("ether")
        compose.awaitText("Ethereum")
        // A name match for ether removes Bitcoin from the list entirely.
        assertEquals(0, compose.onAllNodesWithTextCount("Bitcoin"))
        // The field is found by the text it now holds. Upper-case BTC still matches Bitcoin, whose
        // symbol is stored as btc.
        compose.onNodeWithText("ether").performTextReplacement("BTC")
        compose.awaitText("Bitcoin")
        assertEquals(0, compose.onAllNodesWithTextCount("Ethereum"))
    }

    @Test
    fun categoryChipLoadsThatCategory() {
        unlock()
        compose.awaitText("Bitcoin")
        compose.onNodeWithText("Memecoins").performClick()
        compose.awaitText("MEMECOINS")
        // Both conditions are awaited together because the old list can still be showing after the
        // header has changed.
        compose.waitUntil(10_000) { shows("Dogecoin") && !shows("Bitcoin") }
        // Gaming answers late, after DeFi, which was picked next: the list stays DeFi.
        compose.withLateMarkets({ "gaming" in it }) {
            compose.onNodeWithText("Gaming").performClick()
            compose.onNodeWithText("DeFi").performClick()
        }
        // An Immutable row here would mean the late Gaming reply had replaced the DeFi list.
        assertEquals(0, compose.onAllNodesWithTextCount("Immutable"))
        compose.onNodeWithText("Chainlink").assertIsDisplayed()
    }

    @Test
    fun starAddsToWatchlistAndFilterShowsOnlyThose() {
        unlock()
        compose.awaitText("Bitcoin")
        compose.onNodeWithContentDescription("Add Bitcoin to watchlist").performClick()
        // The star's description switches from Add to Remove only once the saved state comes back,
        // so the test waits for it.
        compose.waitUntil(10_000) { compose.onAllNodesWithDescriptionCount("Remove Bitcoin from watchlist") > 0 }
        compose.onNodeWithText("Watchlist Only").performClick()
        compose.awaitText("MY WATCHLIST")
        compose.onNodeWithText("Bitcoin").assertIsDisplayed()
        assertEquals(0, compose.onAllNodesWithTextCount("Ethereum"))
        // A second tap on a saved coin removes it.
        compose.onNodeWithContentDescription("Remove Bitcoin from watchlist").performClick()
        compose.awaitText("Your watchlist is empty. Tap a star to add a coin.")
    }

    @Test
    fun coinOpensDetailWithDeepDive() {
        unlock()
        compose.awaitText("Ethereum")
        compose.onNodeWithText("Ethereum").performClick()
        // A 24-hour change of -1.32 is worded as down 1.32%, with the sign dropped and the symbol
        // in upper case.
        compose.awaitText("Ethereum (ETH) is down 1.32% over 24h.")
        compose.onNodeWithText("ETH").assertIsDisplayed()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.awaitText("RISEN ATLAS MARKET")
    }

    @Test
    fun portfolioTotalFollowsHoldings() {
        unlock()
        compose.awaitText("Bitcoin")
        compose.onNodeWithText("Bitcoin").performClick()
        compose.awaitText("Amount held")
        compose.onNodeWithText("Amount held").performTextInput("0.5")
        // onNodeWithText needs exactly one match, so the detail screen must show a single Save
        // button.
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Portfolio").performClick()
        // 0.5 Bitcoin at 67,250.12 gives 0.5 × 67,250.12 = 33,625.06, which is the total awaited
        // here.
        compose.awaitText("Total value: $33,625.06")
        // An amount of 0 removes the holding.
        compose.onNodeWithText("Amount of Bitcoin").performTextReplacement("0")
        compose.onNodeWithText("Save").performClick()
        // The hint and the $0.00 total are awaited separately because the list comes from the
        // flow, while the total comes from the separate refresh.
        compose.awaitText("No holdings yet. Open a coin to add it.")
        compose.awaitText("Total value: $0.00")
    }

    @Test
    fun settingsChangeNameAndVoice() {
        // Two US voices are offered to the text-to-speech shadow, and the switch must move the app
        // between them.
        ShadowTextToSpeech.addVoice(Voice("en-us-x-low", Locale.US, 300, 200, false, emptySet()))
        ShadowTextToSpeech.addVoice(Voice("en-us-x-high", Locale.US, 300, 200, false, emptySet()))
        unlock()
        compose.onNodeWithContentDescription("Settings").performClick()
        // Male is the starting voice for a freshly seeded user.
        compose.awaitText("Analyst voice: Male")
        compose.onNodeWithText("Ada Lovelace").performTextReplacement("Grace Hopper")
        compose.onNodeWithText("Save name").performClick()
        // The voice switch is the only toggleable node on this screen, so isToggleable finds it.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Analyst voice: Female").assertIsDisplayed()
        val tts: TextToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Turning to female picks en-us-x-high out of the two voices, on the engine the app
        // created last.
        assertEquals("en-us-x-high", shadowOf(tts).currentVoice.name)
        compose.onNodeWithContentDescription("Back").performClick()
        // Back on the market screen, the greeting uses the newly saved name.
        compose.awaitText("Welcome back, Grace")
    }
}

/** A new user: a name first, then a PIN, then the unlock. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    /**
     * A FreshApp with no name or PIN leaves nothing stored, so the app opens on the onboarding
     * start screen.
     */
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun onboardingNeedsANameThenMovesToPinSetup() {
        compose.awaitText("BEGIN YOUR AUDIT")
        compose.onNodeWithText("BEGIN YOUR AUDIT").performClick()
        compose.onNodeWithText("Your Name").performTextInput("   ")
        // A name of three spaces counts as blank, so the button stays disabled.
        compose.onNodeWithText("ENTER RISEN ATLAS").assertIsNotEnabled()
        compose.onNodeWithText("Your Name").performTextReplacement("Ada Lovelace")
        compose.onNodeWithText("ENTER RISEN ATLAS").performClick()
        compose.awaitText("CREATE YOUR PIN")
        // The name is checked in storage through SecurityManager, not only on screen.
        assertEquals("Ada Lovelace", runBlocking { SecurityManager(app).userName.first() })
    }

    @Test
    fun pinIsSetThenAWrongOneIsRefusedAndTheRightOneUnlocks() {
        // A name and the onboarded flag without a PIN send the app to PIN creation.
        runBlocking { SecurityManager(app).run { setUserName("Ada"); setOnboarded(true) } }
        compose.awaitText("CREATE YOUR PIN")
        compose.onNodeWithText("PIN").performTextInput("1357")
        // Four digits are too few to enable saving.
        compose.onNodeWithText("SAVE PIN").assertIsNotEnabled()
        // Letters are refused, so the fifth digit completes the PIN.
        compose.onNodeWithText("PIN").performTextInput("x")
        compose.onNodeWithText("PIN").performTextInput("9")
        compose.onNodeWithText("SAVE PIN").performClick()
        compose.awaitText("ENTER YOUR PIN")
        compose.onNodeWithText("PIN").performTextInput("11111")
        compose.onNodeWithText("UNLOCK").performClick()
        compose.awaitText("Wrong PIN. Try again.")
        // After a wrong PIN the field must be empty, because the next input is appended to
        // whatever the field holds, and 13579 alone must unlock.
        compose.onNodeWithText("UNLOCK").assertIsNotEnabled()
        compose.onNodeWithText("PIN").performTextInput("13579")
        compose.onNodeWithText("UNLOCK").performClick()
        compose.awaitText("RISEN ATLAS MARKET")
        // Unlocking leaves exactly one unique job named watchlist_update in WorkManager.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("watchlist_update").get().size)
    }
}
