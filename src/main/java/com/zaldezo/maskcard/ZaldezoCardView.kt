/*
 * An image card that flips between its back and its face. Each turn rotates the card to edge-on,
 * swaps the image at that point and rotates it flat again, and only then calls the caller's
 * completion. setZaldezoType sets the face that reveal shows; a type outside 0 to 2 makes reveal
 * throw.
 */
package com.zaldezo.maskcard

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** One card of the panel: its back until it is revealed, then the face of its type (0, 1 or 2). */
class ZaldezoCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Index into FACES; it stays 0 until setZaldezoType is called.
     */
    private var type = 0

    /** Keeps the card's type and shows its back. */
    fun setZaldezoType(type: Int) {
        this.type = type
        setImageResource(R.drawable.card_back)
    }

    /** Turns the card to the face of its type, then calls [done]. */
    fun reveal(done: () -> Unit) {
        turnTo(FACES[type], done)
    }

    /** Turns the card back to its back, then calls [done]. */
    fun hide(done: () -> Unit) {
        turnTo(R.drawable.card_back, done)
    }

    // Turns the card edge-on, swaps the image and turns it flat again.
    private fun turnTo(image: Int, done: () -> Unit) {
        // Each half lasts TURN_MILLIS, so a full turn takes 300 ms before done runs.
        animate().rotationY(90f).setDuration(TURN_MILLIS).withEndAction {
            setImageResource(image)
            animate().rotationY(0f).setDuration(TURN_MILLIS).withEndAction { done() }
        }
    }

    companion object {
        private const val TURN_MILLIS = 150L
        private val FACES = intArrayOf(R.drawable.card_face0, R.drawable.card_face1, R.drawable.card_face2)
    }
}
