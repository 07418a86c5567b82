// Stand-in for the ad-attribution service: it logs each event's name and value through Logger.
package app.tracking

import android.app.Activity
import app.util.Logger

object AdTracker {
    private const val TAG = "[AdTracker]"

    fun trackEvent(activity: Activity, eventName: String?) {
        Logger.info(TAG, "$eventName")
    }

    fun trackEventWithValue(activity: Activity, eventName: String?, value: String) {
        Logger.info(TAG, "$eventName=$value")
    }
}
