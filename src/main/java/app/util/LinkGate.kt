/*
 * Sends browser-bound URLs to the system browser and otherwise runs the caller's action.
 */
package app.util

import android.app.Activity
import android.net.Uri
import app.web.WebUtils

object LinkGate {
    /** Runs [action] for a URL that may open in the app; any other URL goes to the system browser. */
    fun runIfAllowed(activity: Activity, url: String, action: () -> Unit) {
        if (WebUtils.shouldOpenInBrowser(url)) {
            // Only the browser hand-off moves to the UI thread; action runs on whatever thread
            // called.
            activity.runOnUiThread { WebUtils.openSystemBrowser(activity, Uri.parse(url)) }
        } else {
            action()
        }
    }
}
