package com.elrolio.sale

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import shop.ShopServer

/**
 * Test support: every http request of the app goes, through the proxy setting, to the shop stand-in on loopback:
 * the one started with -Dshop.port=N, else one started here.
 */
object Shop {
    val port: Int by lazy {
        val port = System.getProperty("shop.port")?.toInt() ?: ShopServer(0).also { it.start() }.port
        System.setProperty("http.proxyHost", "localhost")
        System.setProperty("http.proxyPort", port.toString())
        port
    }

    /** Runs the main looper until [done] holds, while the app's requests finish on their own threads. */
    fun waitFor(done: () -> Boolean) {
        port
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
