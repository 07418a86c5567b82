/*
 * Exposes @JavascriptInterface methods that let page script in a WebView report analytics events,
 * show toasts, copy text to the clipboard and close the hosting screen. Every event overload logs
 * the call and sends the event to AdTracker while the activity is still reachable. It then sends
 * the event to EventTracker in any case, so EventTracker keeps recording after the activity is
 * gone. Revenue may arrive as a Double, a plain string or a JSON string. Only the two-argument
 * string eventTracker unwraps JSON, through extractRevenue.
 */
package app.web

import android.annotation.TargetApi
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.tracking.AdTracker
import app.tracking.EventTracker
import app.util.Logger
import app.util.ResourceUtils
import app.util.ToastUtils
import org.json.JSONObject
import java.lang.ref.WeakReference

class PlatWebPlugin(context: Activity) : WebPluginBridge {
    
    /**
     * Held weakly so the bridge does not keep a closed activity alive. Each method re-reads it
     * with get() and skips every activity-bound step when that returns null.
     */
    var activityRef: WeakReference<Activity> = WeakReference(context)
    
    companion object {
        private const val TAG = "[PlatWebPlugin]"
    }

    @JavascriptInterface
    override fun adjustEvent(eventName: String?) {
        Logger.debug(TAG, "adjustEvent:$eventName")

        activityRef.get()?.let { activity ->
            AdTracker.trackEvent(activity, eventName)
        }

        EventTracker.track(eventName)
    }

    @JavascriptInterface
    override fun adjustEvent(eventName: String?, money: Double) {
        Logger.debug(TAG, "adjustEvent:$eventName,double money:$money")

        // The Double becomes text through Kotlin's toString, so 2.0 is sent as "2.0" and 0.5 as
        // "0.5" to both trackers.
        activityRef.get()?.let { activity ->
            AdTracker.trackEventWithValue(activity, eventName, money.toString())
        }

        EventTracker.trackWithValue(eventName, money.toString())
    }

    @JavascriptInterface
    override fun adjustEvent(eventName: String?, money: String?) {
        Logger.debug(TAG, "adjustEvent:$eventName, money:$money")

        activityRef.get()?.let { activity ->
            AdTracker.trackEventWithValue(activity, eventName, money.toString())
        }

        // The string reaches EventTracker as given, with no JSON unwrapping, unlike the
        // two-argument string eventTracker.
        EventTracker.trackWithValue(eventName, money)
    }
    
    @JavascriptInterface
    override fun eventTracker(eventName: String?, money: Double) {
        Logger.debug(TAG, "eventTracker:$eventName, money:$money")

        activityRef.get()?.let { activity ->
            AdTracker.trackEventWithValue(activity, eventName, money.toString())
        }

        EventTracker.trackWithValue(eventName, money.toString())
    }
    
    @JavascriptInterface
    override fun eventTracker(eventName: String?, money: String?) {
        Logger.debug(TAG, "eventTracker:$eventName, value:$money")
        // extractRevenue turns a payload such as {"revenue":"1.99"} into "1.99", and any other
        // input comes back unchanged. Only EventTracker gets this extracted value; AdTracker below
        // is passed the original money text.
        val realMoney = extractRevenue(money)
        Logger.debug(TAG, "eventTracker:$eventName, money:$realMoney")

        activityRef.get()?.let { activity ->
            AdTracker.trackEventWithValue(activity, eventName, money.toString())
        }

        EventTracker.trackWithValue(eventName, realMoney)
    }
    
    @JavascriptInterface
    override fun eventTracker(eventName: String?) {
        Logger.debug(TAG, "eventTracker:$eventName")

        activityRef.get()?.let { activity ->
            AdTracker.trackEvent(activity, eventName)
        }

        EventTracker.track(eventName)
    }
    
    @JavascriptInterface
    override fun onEventJs(eventName: String?) {
        // Takes the same path as the one-argument adjustEvent and eventTracker: AdTracker only
        // while the activity is alive, EventTracker always.
        Logger.debug(TAG, "onEventJs:$eventName")
        
        activityRef.get()?.let { activity ->
            AdTracker.trackEvent(activity, eventName)
        }
        
        EventTracker.track(eventName)
    }

    @JavascriptInterface
    override fun onEventJs(eventName: String?, money: Double) {
        Logger.debug(TAG, "onEventJs:$eventName,double money:$money")
        
        activityRef.get()?.let { activity ->
            AdTracker.trackEventWithValue(activity, eventName, money.toString())
        }

        EventTracker.trackWithValue(eventName, money.toString())
    }

    @JavascriptInterface
    override fun onEventJs(eventName: String?, money: String?) {
        Logger.debug(TAG, "onEventJs:$eventName, money:$money")
        
        activityRef.get()?.let { activity ->
            AdTracker.trackEventWithValue(activity, eventName, money.toString())
        }

        EventTracker.trackWithValue(eventName, money)
    }
    
    @JavascriptInterface
    override fun showToastForJS(message: String) {
        // Nothing is shown once the activity has been collected; the call then only logs.
        Logger.debug(TAG, "showToastForJS...")
        activityRef.get()?.let { activity ->
            ToastUtils.showToast(activity, message)
        }
    }
    
    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun toCopy(code: String?) {
        Logger.debug(TAG + "toCopy...")
        
        // Bails out for a collected or finishing activity. The return inside let exits toCopy
        // itself, because let's lambda is inline.
        activityRef.get()?.let { activity ->
            if (activity.isFinishing) return
            
            try {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // A null code throws at !! and lands in the catch below, so nothing is copied and
                // only an error is logged. The trim drops leading and trailing characters at or
                // below the space character, so " AB12\n" is copied as "AB12".
                clipboard.setText(code!!.trim { it <= ' ' })
                
                // The toast repeats the code as received, untrimmed, followed by the localized
                // text looked up by resource name.
                ToastUtils.showLongToast(
                    activity,
                    "$code ${ResourceUtils.getString(activity, "string_ucenter_tocope_success_toast")}"
                )
            } catch (ex: Exception) {
                Logger.error("WebPlugin# toCopy error:$ex")
            }
        }
    }

    // Takes the amount from a JSON value ("revenue", "value" or "af_revenue"); otherwise returns the value itself
    private fun extractRevenue(value: String?): String? {
        // Only strings that StringValidator.isJsonString accepts are parsed. Null comes back as
        // null, and plain text such as "4.99" is returned as is at the end.
        if (value != null && StringValidator.isJsonString(value)) {
            try {
                val valuesJson = JSONObject(value)
                // Keys are tried in a fixed order, revenue then value then af_revenue, and the
                // first non-empty one wins, so {"revenue":"","value":"3"} yields "3". getString
                // also renders numbers, so {"af_revenue":0.99} yields "0.99".
                if (valuesJson.has("revenue")) {
                    val realMoney = valuesJson.getString("revenue")
                    if (!TextUtils.isEmpty(realMoney)) {
                        return realMoney
                    }
                }
                if (valuesJson.has("value")) {
                    val realMoney = valuesJson.getString("value")
                    if (!TextUtils.isEmpty(realMoney)) {
                        return realMoney
                    }
                }
                if (valuesJson.has("af_revenue")) {
                    val realMoney = valuesJson.getString("af_revenue")
                    if (!TextUtils.isEmpty(realMoney)) {
                        return realMoney
                    }
                }
            } catch (e: Exception) {
                // A parse failure is only printed; control falls through to return the raw input.
                e.printStackTrace()
            }
        }
        // Also reached when the JSON has none of the three keys or all of them are empty, in which
        // case the caller gets the whole JSON text.
        return value
    }
    
    @JavascriptInterface
    override fun webClose() {
        Logger.debug(TAG + "webClose...")
        // finish() is skipped when the activity is already finishing or has been collected, so
        // repeated close calls from the page have no further effect.
        activityRef.get()?.let { activity ->
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }
}
