/*
 * Sets up what every test shares: one local HTTP server, the app context, a reset of stored state
 * before each test, and helpers that wait on the main looper or on Compose nodes. FreshApp must
 * run before the activity or any view model reads storage. withLateMarkets takes over the market
 * path for a while so that chosen replies arrive late.
 */
package com.example.risenatlas

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.example.risenatlas.data.SecurityManager
import com.example.risenatlas.data.dataStore
import com.example.risenatlas.db.AppDatabase
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.CoinGeckoStub
import stubs.StubServer
import kotlin.concurrent.thread

/** The stand-ins, started once for the test run; RetrofitInstance reads their address once. */
object Stand {
    /**
     * Lazy, so the first access starts the server and every later test in the same run reuses it.
     */
    val server: HttpServer by lazy { StubServer.start() }
}

val app: Application get() = ApplicationProvider.getApplicationContext()

/**
 * Runs before MainActivity starts: the stand-ins up, settings and tables emptied (the DataStore, the
 * database and WorkManager's queue outlive a test), then the given user saved, and WorkManager built
 * anew for this app.
 */
class FreshApp(private val name: String? = null, private val pin: String? = null) : ExternalResource() {
    override fun before() {
        // Touched only so the server is running before anything asks for market data.
        Stand.server
        runBlocking(Dispatchers.IO) {
            app.dataStore.edit { it.clear() }
            // The reset runs on the IO dispatcher because Room refuses clearAllTables on the main
            // thread.
            AppDatabase.getDatabase(app).clearAllTables()
            val security = SecurityManager(app)
            // A name also marks onboarding done. So a named user skips onboarding, while a
            // FreshApp with no name gets it.
            name?.let { security.setUserName(it); security.setOnboarded(true) }
            pin?.let { security.savePin(it) }
        }
        // WorkManager keeps its first instance in a static; dropping it lets this app initialise its own.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // Deleting the work database drops jobs queued by an earlier test, so counts such as one
        // watchlist_update hold for each test.
        app.deleteDatabase("androidx.work.workdb")
    }
}

/** Runs the main looper until the condition holds, for work that finishes on other threads. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // check throws IllegalStateException once the deadline passes with the condition still
        // false.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        // Idling the main looper runs posted work such as flow collectors, and the short sleep
        // gives background threads time to finish.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun ComposeTestRule.onAllNodesWithTextCount(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().size

fun ComposeTestRule.onAllNodesWithDescriptionCount(description: String) =
    onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().size

/**
 * Waits up to 10 seconds for at least one node whose text equals this string exactly.
 */
fun ComposeTestRule.awaitText(text: String) = waitUntil(10_000) { onAllNodesWithTextCount(text) > 0 }

/**
 * Runs the actions while CoinGecko answers the market requests whose query matches a second late,
 * then lets those answers land.
 */
fun ComposeTestRule.withLateMarkets(matches: (String) -> Boolean, actions: () -> Unit) {
    val late = Stand.server.createContext("/api/v3/coins/markets") { exchange ->
        if (!matches(exchange.requestURI.rawQuery.orEmpty())) return@createContext CoinGeckoStub.handle(exchange)
        // A matching request is answered from a new thread after one second. runCatching drops any
        // error, for example when the client has already gone.
        thread { Thread.sleep(1_000); runCatching { CoinGeckoStub.handle(exchange) } }
    }
    try {
        actions()
        // Sleeping 1.5 s, longer than the one-second delay, lets the late replies arrive before
        // the wait for idle.
        Thread.sleep(1_500)
        waitForIdle()
    } finally {
        Stand.server.removeContext(late)
    }
}
