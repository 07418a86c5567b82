/*
 * Adds window flags to the given activity; the screen stays on only while that window is visible.
 */
package app.web

import android.app.Activity
import android.view.WindowManager

object WebSetup {
    /** The window flags that a web game needs: hardware acceleration and the screen kept on. */
    fun setup(activity: Activity) {
        activity.window.addFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }
}
