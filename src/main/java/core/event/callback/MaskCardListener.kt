/*
 * Callbacks for a round's outcome; only a win carries a star count.
 */
package core.event.callback

/** What the card panel reports of a round. */
interface MaskCardListener {
    fun onWin(stars: Int)

    fun onLose()

    fun onReset()
}
