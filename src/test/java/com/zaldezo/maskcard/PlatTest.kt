/*
 * Checks the web game activity end to end under Robolectric: how it loads and orients, which links
 * stay in the web view, downloads, child windows and back handling, and the float button's reload.
 * It also covers cookie expiry on white-listed pages, the file chooser's round trip, and WebUtils'
 * query parsing and white list. Each test starts the activity as the splash does, with the game
 * URL as an extra, and reads loads, history and listeners from the web view's shadow. Hand-offs to
 * the browser show up as ACTION_VIEW intents recorded on the activity.
 */
package com.zaldezo.maskcard

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.view.View
import android.widget.FrameLayout
import app.web.WebUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class PlatTest {

    /**
     * A game address whose host is on the white list, so its own links stay in the web view.
     */
    private val url = "https://play.studio.example/game"

    /** Starts the web game as the splash does. */
    private fun start(url: String?): ZaldezoPlatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ZaldezoPlatActivity::class.java)
        // A null url leaves the extra off, which covers the case where nothing should load.
        if (url != null) intent.putExtra(ZaldezoPlatActivity.getHrefUrl(), url)
        return Robolectric.buildActivity(ZaldezoPlatActivity::class.java, intent).setup().get()
    }

    private fun webView(activity: Activity) = activity.findViewById<ZaldezoWebView>(R.id.webView)!!

    private fun assertBrowserGot(activity: Activity, url: String) {
        // nextStartedActivity removes the intent it returns, so consecutive checks see successive
        // starts.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(Uri.parse(url), started.data)
    }

    @Test
    fun loadsTheUrlInItsOrientationAndKeepsOnlyWhiteListedLinks() {
        // orientation=1 in the query asks for portrait; without it the system's auto-rotate
        // setting decides: sensor when it is on, landscape when it is off.
        val portrait = start("$url?orientation=1")
        assertEquals("$url?orientation=1", shadowOf(webView(portrait)).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, portrait.requestedOrientation)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, start(url).requestedOrientation)
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, start(url).requestedOrientation)
        // With no URL extra the web view loads nothing.
        assertNull(shadowOf(webView(start(null))).lastLoadedUrl)

        val activity = start(url)
        val view = webView(activity)
        // Mixed content is never allowed, so https pages cannot pull in http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
        // Besides a foreign host, the limesurvey subdomain and the main site's privacy page also
        // leave the app, although their hosts pass the white list.
        for (outside in listOf("https://elsewhere.example/a", "https://limesurvey.studio.example/s", "https://www.studio.example/privacy")) {
            assertTrue(view.webViewClient.shouldOverrideUrlLoading(view, outside))
            assertBrowserGot(activity, outside)
        }
        // A white-listed link returns false so that the web view loads it itself, and no intent is
        // started.
        assertFalse(view.webViewClient.shouldOverrideUrlLoading(view, "https://play.studio.example/next"))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Downloads never start in the app; the listener passes the URL to the browser.
        shadowOf(view).downloadListener.onDownloadStart("https://cdn.example/f.apk", "agent", "", "application/octet-stream", 1L)
        assertBrowserGot(activity, "https://cdn.example/f.apk")
    }

    @Test
    fun childWindowGoesBackClosesAndTheFloatButtonReloads() {
        val activity = start(url)
        val container = activity.findViewById<FrameLayout>(R.id.webContainer)!!
        val main = webView(activity)
        // Acts as a page's window.open: a transport message goes through onCreateWindow, and the
        // new view must end up both in the helper and at index 1 of the container, above the main
        // web view.
        fun open(): WebView {
            val transport = main.WebViewTransport()
            assertTrue(activity.chromeHelper!!.onCreateWindow(main, false, true, Handler(Looper.getMainLooper()).obtainMessage(0, transport)))
            assertSame(transport.webView, activity.chromeHelper!!.getWebView())
            assertSame(transport.webView, container.getChildAt(1))
            return transport.webView!!
        }

        val child = open()
        // Two history entries let the first back press go back inside the child.
        shadowOf(child).pushEntryToHistory("https://play.studio.example/a")
        shadowOf(child).pushEntryToHistory("https://play.studio.example/b")
        activity.onBackPressed()
        assertEquals(1, shadowOf(child).goBackInvocations)
        // After one step back the child has no earlier entry, so this press closes it: the child
        // leaves the container and is destroyed.
        activity.onBackPressed()
        assertEquals(1, container.childCount)
        assertTrue(shadowOf(child).wasDestroyCalled())

        open()
        // Moving the main view elsewhere shows that the float button reloads the original URL, not
        // the current page.
        main.loadUrl("https://play.studio.example/elsewhere")
        // The click also closes the open child window.
        activity.findViewById<View>(R.id.floatButton)!!.performClick()
        assertEquals(1, container.childCount)
        assertNull(activity.chromeHelper!!.getWebView())
        assertEquals(url, shadowOf(main).lastLoadedUrl)
        shadowOf(main).pushEntryToHistory(url)
        shadowOf(main).pushEntryToHistory("https://play.studio.example/next")
        // With no child open, back goes back in the main view's history and the activity stays
        // open.
        activity.onBackPressed()
        assertEquals(1, shadowOf(main).goBackInvocations)
        assertFalse(activity.isFinishing)

        val fresh = start(url)
        // A fresh activity with no history finishes on back.
        fresh.onBackPressed()
        assertTrue(fresh.isFinishing)
    }

    @Test
    fun startingAWhiteListedPageExpiresItsSessionCookies() {
        val view = webView(start(url))
        val cookies = CookieManager.getInstance()
        // Cookies on the white-listed domain and on a foreign one, to show which ones a page start
        // touches.
        cookies.setCookie("https://studio.example", "uid=u1")
        cookies.setCookie("https://studio.example", "ntToken=t1")
        cookies.setCookie("https://other.example", "uid=u2")
        // Starting a page on a host outside the white list leaves the cookies alone.
        view.webViewClient.onPageStarted(view, "https://other.example/page", null)
        assertTrue(cookies.getCookie("https://studio.example").contains("uid=u1"))

        // Starting a white-listed page expires uid and ntToken for that domain, while the foreign
        // domain's uid survives.
        view.webViewClient.onPageStarted(view, url, null)
        assertFalse(cookies.getCookie("https://studio.example").contains("u1"))
        assertFalse(cookies.getCookie("https://studio.example").contains("t1"))
        assertEquals("uid=u2", cookies.getCookie("https://other.example"))
    }

    @Test
    fun fileChooserResultReachesThePage() {
        // The device's WebView provider parses the chooser's result; the host has none, so one that
        // records its call stands in for it here.
        val parsed = arrayOf(Uri.parse("content://files/1"))
        val asked = ArrayList<Any?>()
        // Answers parseFileChooserResult with the fixed array and records its arguments; every
        // other method returns null.
        val statics = proxy("android.webkit.WebViewFactoryProvider\$Statics") { name, args ->
            if (name == "parseFileChooserResult") parsed.also { asked.addAll(args) } else null
        }
        // Puts a proxy provider into WebViewFactory's private static field so that
        // FileChooserParams.parseResult reaches the recorder; the finally block clears it so that
        // later tests in the process do not see it.
        val factory = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance")
        factory.isAccessible = true
        factory.set(null, proxy("android.webkit.WebViewFactoryProvider") { name, _ -> if (name == "getStatics") statics else null })
        try {
            val activity = start(url)
            val received = ArrayList<Array<Uri>?>()
            // Only createIntent matters to the helper; the other members just fill in the abstract
            // class.
            val params = object : WebChromeClient.FileChooserParams() {
                override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf("*/*")
                override fun isCaptureEnabled() = false
                override fun getTitle() = null
                override fun getFilenameHint() = null
            }
            // True means the helper kept the callback and will answer it later.
            assertTrue(activity.chromeHelper!!.onShowFileChooser(webView(activity), { received.add(it) }, params))
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)

            // A result for another request code must neither be parsed nor answer the callback.
            activity.chromeHelper!!.handleActivityResult(request.requestCode + 1, Activity.RESULT_OK, Intent())
            assertTrue(received.isEmpty() && asked.isEmpty())
            val picked = Intent().setData(Uri.parse("content://files/1"))
            // receiveResult sends the result through the activity, which has to forward it to the
            // helper for the page to get it.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked)
            // The result code and intent reach the parser unchanged, and the parsed array reaches
            // the page exactly once.
            assertEquals(listOf(Activity.RESULT_OK, picked), asked)
            assertEquals(listOf(parsed), received)
        } finally {
            factory.set(null, null)
        }
    }

    /**
     * The interfaces are loaded by name at run time, and a method with no arguments arrives with
     * null args, which is passed on as an empty array.
     */
    private fun proxy(type: String, answer: (String, Array<Any?>) -> Any?): Any {
        val cls = Class.forName(type)
        return Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { _, method, args -> answer(method.name, args ?: emptyArray()) }
    }

    @Test
    fun queryParamsAndWhiteListFollowTheirRules() {
        // Pairs are split on both & and ?, so "h?a=1?b=2" still yields a and b.
        assertEquals(mapOf("a" to "1", "b" to "2"), WebUtils.parseQueryParams("h?a=1&b=2"))
        assertEquals(mapOf("a" to "1", "b" to "2"), WebUtils.parseQueryParams("h?a=1?b=2"))
        // A doubled ? yields no pairs at all.
        assertEquals(emptyMap<String, String>(), WebUtils.parseQueryParams("h??a=1"))
        // A pair with an empty value is dropped, and in "a=1=2" only the text between the first
        // and second = is kept.
        assertEquals(mapOf("b" to "2"), WebUtils.parseQueryParams("h?a=&b=2"))
        assertEquals(mapOf("a" to "1"), WebUtils.parseQueryParams("h?a=1=2"))
        // A URL without ? has no params.
        assertEquals(emptyMap<String, String>(), WebUtils.parseQueryParams("h"))

        // The white list matches the domain and its subdomains regardless of case, but not a host
        // that only ends in the same letters, and null never matches.
        assertTrue(WebUtils.isWhiteListHost("studio.example"))
        assertTrue(WebUtils.isWhiteListHost("a.STUDIO.example"))
        assertFalse(WebUtils.isWhiteListHost("xstudio.example"))
        assertFalse(WebUtils.isWhiteListHost(null))
    }
}
