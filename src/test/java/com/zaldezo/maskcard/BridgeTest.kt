/*
 * Calls the web game's JavaScript bridge the way a page would, then checks what reaches the log,
 * toasts, clipboard and activity. Each call gets the interface registered on the web view under a
 * given name and runs it on a worker thread. It then drains the main looper, so posted toasts and
 * UI work have run before the asserts. Log lines are read back from the MaskCard tag and picked
 * out by their bracketed prefix.
 */
package com.zaldezo.maskcard

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Toast
import app.web.WebPluginBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    /**
     * Started with the game URL extra so that the activity builds its web view and registers the
     * bridge interfaces.
     */
    private val activity = Robolectric.buildActivity(
        ZaldezoPlatActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ZaldezoPlatActivity::class.java)
            .putExtra(ZaldezoPlatActivity.getHrefUrl(), "https://play.studio.example/game")
    ).setup().get()

    /** The object that the page reaches under [name]. */
    private fun bridge(name: String) =
        shadowOf(activity.findViewById<ZaldezoWebView>(R.id.webView)).getJavascriptInterface(name) as WebPluginBridge

    /** Calls the bridge as the page does, on a background thread, then lets the main looper run. */
    private fun fromPage(call: () -> Unit) {
        // Joining first means every bridge call has returned before the looper runs the work it
        // posted.
        Thread(call).apply { start() }.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Keeps only the messages that start with prefix and strips it, e.g.
     * "[EventTracker]purchase=1.99" becomes "purchase=1.99".
     */
    private fun logged(prefix: String) =
        ShadowLog.getLogsForTag("MaskCard").map { it.msg }.filter { it.startsWith(prefix) }.map { it.removePrefix(prefix) }

    @Test
    fun trackingCallsReachBothTrackersWithTheRevenueTakenOutOfJson() {
        fromPage {
            // For EventTracker the string amount is read from JSON: revenue first, then value when
            // revenue is empty, then af_revenue, while a plain number or null passes through as
            // text.
            bridge("androidJs").eventTracker("purchase", """{"revenue":"1.99"}""")
            bridge("androidJs").eventTracker("second", """{"revenue":"","value":3}""")
            bridge("androidJs").eventTracker("third", """{"af_revenue":"4"}""")
            bridge("androidJs").eventTracker("plain", "2.5")
            bridge("androidJs").eventTracker("none", null)
            bridge("androidJs").eventTracker("double", 1.5)
            bridge("androidJs").eventTracker("bare")
            bridge("android").adjustEvent("adjust")
            bridge("android").adjustEvent("adjust", 2.0)
            bridge("android").adjustEvent("adjust", "7")
            bridge("Android").onEventJs("js")
            bridge("Android").onEventJs("js", 3.0)
            bridge("Android").onEventJs("js", "8")
        }
        // Calls with a double or with no amount, and all adjustEvent and onEventJs calls, log the
        // same text to both trackers; a bare name has no equals sign.
        val shared = listOf("double=1.5", "bare", "adjust", "adjust=2.0", "adjust=7", "js", "js=3.0", "js=8")
        assertEquals(listOf("purchase=1.99", "second=3", "third=4", "plain=2.5", "none=null") + shared, logged("[EventTracker]"))
        // AdTracker gets the string amount unchanged, JSON included.
        assertEquals(
            listOf("""purchase={"revenue":"1.99"}""", """second={"revenue":"","value":3}""", """third={"af_revenue":"4"}""", "plain=2.5", "none=null") + shared,
            logged("[AdTracker]")
        )
    }

    @Test
    fun toastCopyAndClose() {
        fromPage { bridge("androidJs").showToastForJS("hello") }
        assertEquals("hello", ShadowToast.getTextOfLatestToast())

        // The clipboard gets the trimmed code, but the toast quotes it untrimmed before its suffix
        // and uses the long duration.
        fromPage { bridge("androidJs").toCopy(" ABC ") }
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ABC", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(" ABC  copied to the clipboard", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)

        // A null code is caught inside the bridge and logged with its NullPointerException, so the
        // call itself does not fail.
        fromPage { bridge("androidJs").toCopy(null) }
        assertTrue(logged("WebPlugin# toCopy error:").single().contains("NullPointerException"))

        // webClose finishes the activity.
        fromPage { bridge("androidJs").webClose() }
        assertTrue(activity.isFinishing)
    }
}
