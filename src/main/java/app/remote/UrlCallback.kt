/*
 * UrlFetcher calls exactly one of these per fetch, on its worker thread.
 */
package app.remote

/** What the URL service answers for an app key. */
interface UrlCallback {
    fun onUrlReceived(url: String)

    fun onSkip()

    fun onHUrlReady(url: String)
}
