/*
 * Formats epoch milliseconds as a UTC date string.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    /** A cookie's expiry date in UTC, e.g. "Mon, 17 Oct 1970 10:47:11 UTC". */
    fun formatTime(millis: Long): String {
        // Locale.US keeps the day and month names in English whatever the device locale.
        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'UTC'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(millis)
    }
}
