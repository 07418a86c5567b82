/*
 * Tells whether a string is a JSON object; arrays, numbers and other JSON values give false.
 */
package app.web

import org.json.JSONException
import org.json.JSONObject

object StringValidator {
    /** True when [s] parses as a JSON object. */
    fun isJsonString(s: String): Boolean {
        return try {
            JSONObject(s)
            true
        } catch (e: JSONException) {
            false
        }
    }
}
