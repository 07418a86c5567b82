/*
 * Helps WebView screens decide how to treat URLs and manage their cookies. Host checks drive both
 * tasks. getHost extracts a host and isWhiteListHost matches it against WHITE_LIST_HOSTS.
 * shouldOpenInBrowser uses that result to report that non-listed pages belong in the system
 * browser, and injectCookie refuses to touch cookies for non-listed hosts. injectCookie first
 * expires cookies on every listed host through clearCookies and then flushes CookieManager so the
 * change persists, while parseQueryParams separately turns the query part of a URL into a map.
 */
package app.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import app.util.Logger
import app.util.TimeUtils

object WebUtils {
    
    private const val LOG_TAG = "[WebUtils]"
    private const val QUESTION_MARK = "?"
    private const val EQUALS_SIGN = "="
    private const val AMPERSAND = "&"
    /**
     * Serves as the minimum number of pieces a split must yield, both for the URL split on "?"
     * and, in putQueryPair, for a key and value.
     */
    private const val SPLIT_LIMIT = 2
    private const val SURVEY_HOST = "limesurvey.studio.example"
    private const val PRIVACY_PATH = "studio.example/privacy"
    /**
     * A date long past, so a cookie set with it is already expired and gets removed.
     */
    private const val EXPIRED_DATE = "Mon, 17 Oct 1970 10:47:11 UTC;"
    private const val COOKIE_PARTS = 3
    
    /**
     * Matched exactly or as a parent domain by isWhiteListHost.
     */
    private val WHITE_LIST_HOSTS = arrayOf(
        "studio.example"
    )
    
    @JvmStatic
    fun parseQueryParams(url: String): Map<String, String> {
        val params = HashMap<String, String>()
        
        if (TextUtils.isEmpty(url) || !url.contains(QUESTION_MARK)) {
            return params
        }
        
        // Trailing empty pieces are dropped, so "page?" yields a single piece and returns empty
        // below.
        val urlParts = url.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (urlParts.size < SPLIT_LIMIT) {
            return params
        }
        
        val queryString = urlParts[1]
        // Only the first query segment is checked for blank text. For "p? ?a=1" the result is
        // empty even though a=1 follows a second "?".
        if (TextUtils.isEmpty(queryString.trim { it <= ' ' })) {
            return params
        }
        
        // Every segment after each "?" is parsed, so "p?a=1?b=2&c=3" gives a=1, b=2 and c=3. A
        // repeated key keeps its last value.
        for (i in 1 until urlParts.size) {
            val queryPart = urlParts[i]
            
            if (queryPart.contains(AMPERSAND)) {
                val paramPairs = queryPart.split(AMPERSAND.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (paramPairs.isNotEmpty()) {
                    for (pairString in paramPairs) {
                        putQueryPair(params, pairString)
                    }
                }
            } else {
                putQueryPair(params, queryPart)
            }
        }
        
        return params
    }
    
    private fun putQueryPair(map: MutableMap<String, String>, pairString: String) {
        // Pairs without "=" are ignored. Because trailing empty pieces are dropped, "k=" has no
        // value and is skipped, and "k=v=w" stores k as v and discards the rest.
        if (pairString.contains(EQUALS_SIGN)) {
            val pair = pairString.split(EQUALS_SIGN.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (pair.size >= SPLIT_LIMIT) {
                map[pair[0]] = pair[1]
            }
        }
    }

    fun openSystemBrowser(context: Context, uri: Uri) {
        try {
            // URI_INTENT_SCHEME lets an intent: URI carry its own action and extras. Adding the
            // browsable category and clearing the component restrict the launch to activities that
            // accept browsable links rather than one named component.
            val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            context.startActivity(intent)
        } catch (e: Exception) {
            // A malformed URI, or the absence of an activity to handle it, is logged instead of
            // thrown.
            Logger.logException("openSystemBrowser failure", e)
        }
    }
    
    // Expires the uid, cpUid and ntToken cookies on every white-listed host
    private fun clearCookies(cookieManager: CookieManager) {
        for (whiteListUrl in WHITE_LIST_HOSTS) {
            cookieManager.setCookie(whiteListUrl, "uid=; Domain=$whiteListUrl; expires=$EXPIRED_DATE")
            cookieManager.setCookie(whiteListUrl, "cpUid=; Domain=$whiteListUrl; expires=$EXPIRED_DATE")
            cookieManager.setCookie(whiteListUrl, "ntToken=; Domain=$whiteListUrl; expires=$EXPIRED_DATE")
            
            // The flush runs once per listed host, after that host's three cookies are written.
            // Older platforms persist through CookieSyncManager instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush()
            } else {
                CookieSyncManager.getInstance().sync()
            }
        }
    }
    
    fun getHost(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            Logger.error(LOG_TAG + "synCookies the url is empty.")
            // An empty or null URL gives an empty string rather than null. A URL without an
            // authority part, such as a mailto: link, gives null from Uri.host.
            return ""
        }
        
        return Uri.parse(url).host
    }
    
    // True for the survey host, the privacy page and any host outside the white list
    fun shouldOpenInBrowser(url: String): Boolean {
        // A null or empty host fails the white-list check, so such URLs are reported as needing
        // the system browser.
        val host = getHost(url)
        
        return SURVEY_HOST == host || 
               url.contains(PRIVACY_PATH) ||
               !isWhiteListHost(host)
    }
    
    fun isWhiteListHost(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) {
            Logger.error(LOG_TAG + "isWhiteListHost: the host is empty.")
            return false
        }
        
        val host = url!!
        for (i in WHITE_LIST_HOSTS.indices) {
            val allowed = WHITE_LIST_HOSTS[i]
            // Matches the listed host itself or any subdomain, ignoring case. "m.studio.example"
            // passes, while "xstudio.example" fails because the suffix needs the leading dot.
            if (host.equals(allowed, ignoreCase = true) ||
                host.endsWith(".$allowed", ignoreCase = true)) {
                return true
            }
        }
        
        return false
    }
    
    /**
     * Returns the list itself when present, otherwise a new empty ArrayList.
     */
    fun emptyListIfNull(list: List<String>?): List<String> {
        return list ?: ArrayList()
    }
    
    fun injectCookie(context: Context?, url: String?, webView: WebView?) {
        if (TextUtils.isEmpty(url)) {
            Logger.error(LOG_TAG + "injectCookie: the url is empty.")
            return
        }
        
        val urlHost = getHost(url)
        
        // Cookies are only written for listed hosts; for any other host the method returns before
        // touching CookieManager.
        if (!isWhiteListHost(urlHost)) {
            Logger.warn(LOG_TAG + "injectCookie:Url is not in the white list,do NOT inject cookie.")
            return
        }
        
        try {
            Logger.debug(LOG_TAG + "injectCookie start.")
            
            val cookieManager = CookieManager.getInstance()
            // Cookies, including third-party cookies for this WebView, are enabled before any are
            // written.
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            
            // Expires the listed hosts' cookies first. clearCookies flushes on its own, and the
            // flush below persists whatever the loop adds.
            clearCookies(cookieManager)
            
            val cookies = emptyListIfNull(null)
            val iterator = cookies.iterator()
            
            while (iterator.hasNext()) {
                val builderStr = iterator.next()
                val currentTimeMillis = System.currentTimeMillis()
                // 10800 seconds times 1000 is 10,800,000 ms, so each cookie written here expires
                // three hours after it is set.
                val expireOffset = 10800L * 1000
                val builder = "$builderStr; Domain=$urlHost; expires=${TimeUtils.formatTime(currentTimeMillis + expireOffset)}"
                cookieManager.setCookie(urlHost, builder)
                Logger.info(
                    LOG_TAG,
                    "Info is :",
                    "$builderStr; Domain=$urlHost; expires=${TimeUtils.formatTime(System.currentTimeMillis() + expireOffset)}"
                )
            }
            
            // flush exists from API 21; below that, CookieSyncManager.sync is how cookies are
            // persisted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush()
            } else {
                CookieSyncManager.getInstance().sync()
            }
            
            Logger.debug(LOG_TAG + "injectCookie end.")
        } catch (e: Exception) {
            // Any failure is logged and the method returns normally, with cookies left as far as
            // they had been written.
            Logger.error(LOG_TAG + "synCookies:" + e)
        }
    }
    
    /**
     * Returns the map itself when present, otherwise a new empty HashMap.
     */
    fun emptyMapIfNull(map: Map<String, String>?): Map<String, String> {
        return map ?: HashMap()
    }
    
    fun emptyMapIfNull(map: Map<String, String>?, context: Context?): Map<String, String> {
        return map ?: HashMap()
    }
}
