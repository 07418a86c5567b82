/*
 * Converts dp to pixels, e.g. 8 dp at density 2.0 gives 16 px.
 */
package core.util.display

import android.content.Context

object DensityUtils {
    fun dp2px(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }
}
