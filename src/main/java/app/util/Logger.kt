/*
 * Sends every log line to android.util.Log under the single tag MaskCard.
 */
package app.util

import android.util.Log

/** The app's log: every message goes to android.util.Log under one tag, its parts joined. */
object Logger {
    private const val TAG = "MaskCard"

    fun debug(vararg msg: String) {
        // Parts are joined with no separator, e.g. warn("[UrlFetcher]", "response code:404") logs
        // "[UrlFetcher]response code:404".
        Log.d(TAG, msg.joinToString(""))
    }

    fun info(vararg msg: String) {
        Log.i(TAG, msg.joinToString(""))
    }

    fun warn(vararg msg: String) {
        Log.w(TAG, msg.joinToString(""))
    }

    fun error(vararg msg: String) {
        Log.e(TAG, msg.joinToString(""))
    }

    fun logException(msg: String, e: Throwable) {
        Log.e(TAG, msg, e)
    }
}
