// Stand-in for CoinGecko's public API (GET /api/v3/coins/markets), which can't be reached here.
// It serves the coins in stubs/coins.json: filtered by category, ordered by market cap, paged by
// per_page and page, with sparkline_in_7d only when sparkline=true.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.net.URLDecoder

object CoinGeckoStub : HttpHandler {
    private val coins: List<JsonObject> by lazy {
        JsonParser.parseString(File("stubs/coins.json").readText()).asJsonArray.map { it.asJsonObject }
    }

    override fun handle(exchange: HttpExchange) {
        if (!exchange.requestURI.path.endsWith("/coins/markets")) {
            return respond(exchange, 404, """{"error":"Not found"}""")
        }
        // Only category, per_page, page and sparkline are read. vs_currency is ignored, so the
        // same prices come back for any currency, unlike CoinGecko, which converts them to
        // vs_currency.
        val query = parseQuery(exchange.requestURI.rawQuery)
        val category = query["category"]
        val perPage = query["per_page"]?.toIntOrNull() ?: 100
        val page = query["page"]?.toIntOrNull() ?: 1
        val sparkline = query["sparkline"] == "true"

        val result = JsonArray()
        coins.filter { coin -> category == null || coin["categories"].asJsonArray.any { it.asString == category } }
            .sortedByDescending { it["market_cap"].asDouble }
            .drop((page - 1) * perPage)
            .take(perPage)
            .forEach { coin ->
                result.add(coin.deepCopy().apply {
                    remove("categories")
                    if (!sparkline) remove("sparkline_in_7d")
                })
            }
        respond(exchange, 200, result.toString())
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
}

fun respond(exchange: HttpExchange, status: Int, json: String) {
    val bytes = json.toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}
