/*
 * Starts another activity from the given one, with or without a single string extra; the caller is
 * not finished.
 */
package app.util

import android.app.Activity
import android.content.Intent

object ActivityNavigator {
    fun launch(activity: Activity, cls: Class<out Activity>) {
        activity.startActivity(Intent(activity, cls))
    }

    fun launchWithExtra(activity: Activity, cls: Class<out Activity>, key: String, value: String) {
        activity.startActivity(Intent(activity, cls).putExtra(key, value))
    }
}
