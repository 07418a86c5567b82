/*
 * Tests where the launcher splash routes by serving a JSON reply from a local JDK HttpServer and
 * pointing the app at it through the urlfetcher.endpoint system property. route starts the splash
 * from the package's launch intent. It then alternates real sleeps with looper idling until the
 * splash starts an activity, and returns that intent. The tests cover three outcomes: a game URL,
 * a foreign URL, and no URL or no service.
 */
package com.zaldezo.maskcard

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    /** Serves [json] as the URL service (none when null), starts the launcher activity and returns what it started. */
    private fun route(json: String?): Intent {
        // Port 0 lets the system pick a free port, which is read back from server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/url") { exchange ->
            val body = json!!.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        System.setProperty("urlfetcher.endpoint", "http://127.0.0.1:${server.address.port}/url")
        // For null json the socket bound by create is closed without ever serving, so requests to
        // the endpoint find nothing listening.
        if (json != null) server.start() else server.stop(0)
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(ZaldezoSplashActivity::class.java, launch).setup().get()
            // The loop has a 10-second real-time cap. Each pass sleeps 20 ms so other threads can
            // progress, then advances the looper by 20 ms.
            val deadline = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                // nextStartedActivity gives the first intent the splash started, or null while it
                // has started nothing.
                shadowOf(splash).nextStartedActivity?.let { return it }
            }
            throw AssertionError("the splash started nothing")
        } finally {
            // The server is stopped and the property cleared even when an assertion fails, so the
            // next route call starts fresh.
            server.stop(0)
            System.clearProperty("urlfetcher.endpoint")
        }
    }

    @Test
    fun urlOfTheWhiteListOpensTheWebGame() {
        val url = "https://play.studio.example/game?orientation=1"
        val started = route("""{"url": "$url"}""")
        assertEquals(ZaldezoPlatActivity::class.java.name, started.component!!.className)
        // A URL on the expected host opens ZaldezoPlatActivity and passes the URL under the extra
        // key that getHrefUrl returns.
        assertEquals(url, started.getStringExtra(ZaldezoPlatActivity.getHrefUrl()))

        val hUrl = "https://h.studio.example/ready"
        // When hUrl is present, the "hrefUrl" extra carries hUrl rather than url.
        assertEquals(hUrl, route("""{"hUrl": "$hUrl", "url": "$url"}""").getStringExtra("hrefUrl"))
    }

    @Test
    fun urlOfAnotherHostOpensTheBrowser() {
        val started = route("""{"url": "https://elsewhere.example/page"}""")
        // A URL on another host becomes an implicit VIEW intent with the BROWSABLE category and no
        // component.
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://elsewhere.example/page"), started.data)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertNull(started.component)
    }

    @Test
    fun noUrlOrNoServiceStartsTheCardGame() {
        // An empty JSON object and an unreachable service both fall back to the card game.
        assertEquals(ZaldezoPlayActivity::class.java.name, route("{}").component!!.className)
        assertEquals(ZaldezoPlayActivity::class.java.name, route(null).component!!.className)
    }
}
