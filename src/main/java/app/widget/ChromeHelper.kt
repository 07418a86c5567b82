/*
 * Opens a page's new windows as full-size web views added to the container above the main one, and
 * runs the page's file chooser through startActivityForResult. Only one child window exists at a
 * time, because opening another one closes the previous one first. The chooser's callback is kept
 * from onShowFileChooser until handleActivityResult, so the activity must forward its results to
 * this helper for the page to get an answer.
 */
package app.widget

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.web.BaseWebViewClient

/** The web game's WebChromeClient: child windows over [container], and the file chooser. */
class ChromeHelper(private val activity: Activity, private val container: ViewGroup) : WebChromeClient() {

    private var childView: WebView? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    fun getWebView(): WebView? = childView

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // Closes any earlier child first, so that at most one is stacked in the container and none
        // is left undestroyed.
        close()
        val child = WebView(activity)
        child.settings.javaScriptEnabled = true
        child.webViewClient = BaseWebViewClient(activity)
        container.addView(child, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        childView = child
        (resultMsg.obj as WebView.WebViewTransport).webView = child
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView) {
        close()
    }

    /** Removes and destroys the child window, if there is one. */
    fun close() {
        childView?.let {
            container.removeView(it)
            it.destroy()
        }
        childView = null
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        this.filePathCallback = filePathCallback
        // Returning true commits to answering the callback, and handleActivityResult does so.
        activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST)
        return true
    }

    /** Delivers the chooser's result to the page; results of other requests are not its own. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) return
        filePathCallback?.onReceiveValue(FileChooserParams.parseResult(resultCode, data))
        // Cleared after use so that a callback is answered at most once.
        filePathCallback = null
    }

    companion object {
        private const val FILE_CHOOSER_REQUEST = 0x2f1
    }
}
