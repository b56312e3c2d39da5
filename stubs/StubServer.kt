// Starts the two stand-ins (CoinGeckoStub, OpenRouterStub) on one loopback port and points the app at
// them through the system properties that RetrofitInstance reads.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Port 0 binds a free loopback port, read back to build URLs.
 */
object StubServer {
    fun start(): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/api/v3/", CoinGeckoStub)
        server.createContext("/api/v1/", OpenRouterStub)
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        System.setProperty("risenatlas.coingecko.url", "$base/api/v3/")
        System.setProperty("risenatlas.openrouter.url", "$base/api/v1/")
        return server
    }
}
