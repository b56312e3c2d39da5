/*
 * Runs the watchlist worker through WorkManager and checks the notifications it posts. Coins are
 * written straight into the watchlist table, the worker is enqueued, and the test polls WorkInfo
 * or the notification shadow until the run ends or asks to retry.
 */
package com.example.risenatlas

import android.app.Notification
import android.app.NotificationManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.risenatlas.data.WatchlistWorker
import com.example.risenatlas.db.AppDatabase
import com.example.risenatlas.db.WatchlistEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.CoinGeckoStub

@RunWith(RobolectricTestRunner::class)
class WatchlistWorkerTest {
    @get:Rule
    val fresh = FreshApp("Ada", "24680")

    private val notifications
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun watch(id: String, name: String, symbol: String) = runBlocking(Dispatchers.IO) {
        // Writes straight to the table on the IO dispatcher, without going through the UI.
        AppDatabase.getDatabase(app).coinDao().addToWatchlist(WatchlistEntity(id, name, symbol, ""))
    }

    private fun runOnce(): WorkInfo {
        val request = OneTimeWorkRequest.from(WatchlistWorker::class.java)
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request)
        waitFor {
            // A run that asks to retry goes back to ENQUEUED with its attempt count raised, so
            // that also counts as done. A finished state covers both success and failure.
            workManager.getWorkInfoById(request.id).get()!!.let { it.state.isFinished || (it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0) }
        }
        return workManager.getWorkInfoById(request.id).get()!!
    }

    @Test
    fun scheduledRunNotifiesEachWatchedCoin() {
        watch("bitcoin", "Bitcoin", "btc")
        watch("solana", "Solana", "sol")
        // Uses the app's own scheduling call rather than runOnce.
        WatchlistWorker.schedule(app)
        waitFor { notifications.isNotEmpty() }
        // A single notification lists each coin as name, upper-case symbol, price and signed
        // change, joined by semicolons.
        assertEquals(
            "Bitcoin (BTC): $67,250.12, +2.15%; Solana (SOL): $152.30, +5.42%",
            notifications.single().extras.getString(Notification.EXTRA_TEXT)
        )
    }

    @Test
    fun emptyWatchlistPostsNothingAndAnUnreachableMarketRetries() {
        // With nothing watched, the run still succeeds.
        assertEquals(WorkInfo.State.SUCCEEDED, runOnce().state)
        watch("bitcoin", "Bitcoin", "btc")
        // With this context removed, the worker's market requests no longer reach CoinGeckoStub.
        Stand.server.removeContext("/api/v3/")
        try {
            val info = runOnce()
            assertEquals(WorkInfo.State.ENQUEUED, info.state)
            // One attempt and a return to ENQUEUED show that the worker asked for a retry instead
            // of failing.
            assertEquals(1, info.runAttemptCount)
        } finally {
            // Put back in finally so that later tests still reach CoinGeckoStub.
            Stand.server.createContext("/api/v3/", CoinGeckoStub)
        }
        // Neither the empty run nor the failed one posted anything.
        assertTrue(notifications.isEmpty())
    }
}
