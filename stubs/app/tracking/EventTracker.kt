// Stand-in for the analytics service: it logs each event's name and value through Logger.
package app.tracking

import app.util.Logger

object EventTracker {
    private const val TAG = "[EventTracker]"

    fun track(eventName: String?) {
        Logger.info(TAG, "$eventName")
    }

    fun trackWithValue(eventName: String?, value: String?) {
        Logger.info(TAG, "$eventName=$value")
    }
}
