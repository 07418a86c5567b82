/*
 * Lists the calls a page can make. The overloads let JavaScript send an event name alone, with a
 * numeric amount, or with a string amount that may be JSON, and calls arrive on a background
 * thread.
 */
package app.web

/** The calls that a page makes on the app through the JavaScript bridge. */
interface WebPluginBridge {
    fun adjustEvent(eventName: String?)

    fun adjustEvent(eventName: String?, money: Double)

    fun adjustEvent(eventName: String?, money: String?)

    fun eventTracker(eventName: String?, money: Double)

    fun eventTracker(eventName: String?, money: String?)

    fun eventTracker(eventName: String?)

    fun onEventJs(eventName: String?)

    fun onEventJs(eventName: String?, money: Double)

    fun onEventJs(eventName: String?, money: String?)

    fun showToastForJS(message: String)

    fun toCopy(code: String?)

    fun webClose()
}
