/*
 * Nothing downloads inside the WebView: each download URL is opened by the system browser instead.
 */
package app.web

import android.app.Activity
import android.net.Uri
import android.webkit.DownloadListener

/** Hands each download to the system. */
class WebDownloadListener(private val activity: Activity) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Only the URL is used; the user agent, content disposition, type and length are ignored.
        WebUtils.openSystemBrowser(activity, Uri.parse(url))
    }
}
