// Stand-in for OpenRouter's chat completion API (POST /api/v1/chat/completions), which can't be
// reached here. It reads the coins named in the user's message and answers in the chat-completion
// shape with text computed from them: for several coins the largest 24h gain and loss, for one coin
// its direction and size of move.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.util.Locale

/**
 * Handles POST chat-completion calls by taking the last user message, matching either per-coin
 * summary lines or a single-coin analysis, and wrapping the computed sentence in a one-choice
 * assistant reply; wrong paths, a missing Bearer header or unmatched text get JSON error bodies.
 */
object OpenRouterStub : HttpHandler {
    // "Bitcoin (BTC): $67250.12, 24h Change: 2.15%", one line per coin of a market summary prompt.
    private val listLine = Regex("""^\s*(.+?) \((\w+)\): \$\S+, 24h Change: (-?[\d.E]+)%$""", RegexOption.MULTILINE)
    private val singleCoin = Regex("""analysis for (.+) \((\w+)\)""")
    private val singleChange = Regex("""24h Change: (-?[\d.E]+)%""")

    override fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST" || !exchange.requestURI.path.endsWith("/chat/completions")) {
            return respond(exchange, 404, error("Not found"))
        }
        // Any token after "Bearer " passes here, whereas OpenRouter rejects an unknown API key
        // with 401.
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            return respond(exchange, 401, error("No auth credentials found"))
        }
        val request = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val prompt = request.getAsJsonArray("messages")?.map { it.asJsonObject }
            ?.lastOrNull { it["role"].asString == "user" }?.get("content")?.asString
            ?: return respond(exchange, 400, error("No user message"))

        val answer = answer(prompt) ?: return respond(exchange, 400, error("No coin data in the message"))
        val message = JsonObject().apply {
            addProperty("role", "assistant")
            addProperty("content", answer)
        }
        val choice = JsonObject().apply {
            addProperty("index", 0)
            add("message", message)
            addProperty("finish_reason", "stop")
        }
        val reply = JsonObject().apply {
            addProperty("id", "gen-stub-${System.nanoTime()}")
            addProperty("model", request["model"]?.asString ?: "")
            add("choices", JsonArray().apply { add(choice) })
        }
        respond(exchange, 200, reply.toString())
    }

    private fun answer(prompt: String): String? {
        val coins = listLine.findAll(prompt).map { Triple(it.groupValues[1], it.groupValues[2], it.groupValues[3].toDouble()) }.toList()
        if (coins.isNotEmpty()) {
            val gainer = coins.maxBy { it.third }
            val loser = coins.minBy { it.third }
            val gain = if (gainer.third > 0) "${gainer.first} (${gainer.second}) leads with ${percent(gainer.third)}" else "none of them is up"
            val loss = if (loser.third < 0) "${loser.first} (${loser.second}) lags most at ${percent(loser.third)}" else "none of them is down"
            return "Across ${coins.size} coins over 24h, $gain, while $loss."
        }
        val name = singleCoin.find(prompt) ?: return null
        val change = singleChange.find(prompt)?.groupValues?.get(1)?.toDouble() ?: return null
        val direction = if (change >= 0) "up" else "down"
        return "${name.groupValues[1]} (${name.groupValues[2]}) is $direction ${String.format(Locale.US, "%.2f", Math.abs(change))}% over 24h."
    }

    private fun percent(value: Double) = String.format(Locale.US, "%+.2f%%", value)

    private fun error(message: String) = JsonObject().apply {
        add("error", JsonObject().apply { addProperty("message", message) })
    }.toString()
}
