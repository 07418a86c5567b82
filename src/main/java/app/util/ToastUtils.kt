/*
 * Shows short or long toasts from any thread by posting them to the main looper.
 */
package app.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Toasts posted to the main looper, so that the page's calls on a background thread can show them. */
object ToastUtils {
    fun showToast(context: Context, text: String) {
        show(context, text, Toast.LENGTH_SHORT)
    }

    fun showLongToast(context: Context, text: String) {
        show(context, text, Toast.LENGTH_LONG)
    }

    private fun show(context: Context, text: String, duration: Int) {
        // A new Handler is made for each call, and the toast appears only once the main thread
        // reaches the posted task, not during this call.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, duration).show() }
    }
}
