/*
 * Serves both the game's web view and its child windows, so every navigation in either is checked
 * against WebUtils before it loads.
 */
package app.web

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps white-listed links in the WebView, sends the rest to the system browser, and clears the session cookies. */
open class BaseWebViewClient(private val context: Context) : WebViewClient() {

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (WebUtils.shouldOpenInBrowser(url)) {
            WebUtils.openSystemBrowser(context, Uri.parse(url))
            // Returning true tells the WebView that the app has handled the URL, so it does not
            // load it; false lets it load in place.
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Runs at every page start, so the cookie handling in WebUtils is applied to each page
        // that loads.
        WebUtils.injectCookie(context, url, view)
    }
}
