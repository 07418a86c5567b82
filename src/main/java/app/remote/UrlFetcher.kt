/*
 * Fetches a JSON answer for an app key from an HTTP endpoint and turns it into exactly one
 * UrlCallback call. fetch starts a new thread for each call. request does the blocking GET and
 * returns the parsed object, or null on a non-200 status. fetch then picks the callback from the
 * object's fields. Every callback runs on that worker thread, so a caller that touches views must
 * move to the main thread itself.
 */
package app.remote

import app.util.Logger
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object UrlFetcher {
    private const val TAG = "[UrlFetcher]"
    private const val ENDPOINT_PROPERTY = "urlfetcher.endpoint"
    private const val DEFAULT_ENDPOINT = "https://api.studio.example/url"
    private const val TIMEOUT_MILLIS = 5000

    /**
     * Asks the URL service for the app key's URL on a background thread: a non-empty "hUrl" goes to
     * onHUrlReady, else a non-empty "url" to onUrlReceived, else and on any failure onSkip.
     */
    fun fetch(appKey: String, callback: UrlCallback) {
        Thread {
            val json = try {
                request(appKey)
            } catch (e: Exception) {
                Logger.warn(TAG, "fetch failure:$e")
                null
            }
            val hUrl = json?.optString("hUrl").orEmpty()
            val url = json?.optString("url").orEmpty()
            when {
                hUrl.isNotEmpty() -> callback.onHUrlReady(hUrl)
                url.isNotEmpty() -> callback.onUrlReceived(url)
                else -> callback.onSkip()
            }
        }.start()
    }

    private fun request(appKey: String): JSONObject? {
        // A system property with this name, when set, replaces the default endpoint.
        val endpoint = System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT)
        // The key is URL-encoded as UTF-8, so spaces or ampersands in it cannot break the query
        // string.
        val connection = URL("$endpoint?appKey=${URLEncoder.encode(appKey, "UTF-8")}").openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, "response code:${connection.responseCode}")
                return null
            }
            // A body that is not a JSON object throws JSONException, which fetch catches and logs.
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
