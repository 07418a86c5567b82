/*
 * Resolves string resources by name at run time.
 */
package app.util

import android.content.Context

object ResourceUtils {
    /** The string resource of that name in the app's package. */
    fun getString(context: Context, name: String): String {
        // An unknown name gives id 0, which getString rejects with Resources.NotFoundException.
        return context.getString(context.resources.getIdentifier(name, "string", context.packageName))
    }
}
