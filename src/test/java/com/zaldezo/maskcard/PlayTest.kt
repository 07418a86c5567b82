/*
 * Drives the card game's Play screen under Robolectric, advancing the main looper's virtual clock
 * to step through each timed phase of a round. playUntil builds the activity, clicks Play, waits
 * out the entrance, flips all six cards, and counts star faces from each card's drawable resource.
 * It then checks the win or fail message, the reward fade-in and the reset to card backs. Rounds
 * repeat on the same activity until one ends with the wanted outcome, and the test fails after 40.
 */
package com.zaldezo.maskcard

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayTest {

    /**
     * Runs the main looper's tasks and delayed posts up to the given virtual time, so animations
     * and delayed callbacks finish without real waiting.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The card is read by the resource id its current drawable came from, so a face is told from a
     * back without comparing pixels.
     */
    private fun shown(card: ZaldezoCardView) = shadowOf(card.drawable).createdFromResId

    /** Plays rounds on the Play screen, checking each from the entrance to the reset, until one is won or lost as [won]. */
    private fun playUntil(won: Boolean) {
        val activity = Robolectric.buildActivity(ZaldezoPlayActivity::class.java).setup().get()
        val play = activity.findViewById<Button>(R.id.playButton)!!
        val result = activity.findViewById<TextView>(R.id.resultText)!!
        val reward = activity.findViewById<View>(R.id.rewardView)!!
        val overlay = activity.findViewById<View>(R.id.overlay)!!
        val cards = listOf(R.id.panel1, R.id.panel2, R.id.panel3, R.id.panel4, R.id.panel5, R.id.panel6)
            .map { activity.findViewById<ZaldezoCardView>(it)!! }
        repeat(40) {
            play.performClick()
            assertFalse(play.isEnabled)
            // After 3100 ms the entrance must be over: every card fully opaque and the overlay
            // hidden.
            idle(3100)
            cards.forEach { assertEquals(1f, it.alpha) }
            assertEquals(View.INVISIBLE, overlay.visibility)

            cards.forEach { it.performClick() }
            idle(400)
            val faces = cards.map { shown(it) }
            assertTrue(faces.all { it in listOf(R.drawable.card_face0, R.drawable.card_face1, R.drawable.card_face2) })
            // card_face1 counts as a star, so faces face1, face0, face1, face2, face1, face0 give
            // 3 stars and expect "Congratulations, 3 - Star Man".
            val stars = faces.count { it == R.drawable.card_face1 }
            if (stars >= 3) {
                assertEquals("Congratulations, $stars - Star Man", result.text.toString())
                // A further 2400 ms must bring the reward view to full opacity.
                idle(2400)
                assertEquals(1f, reward.alpha)
            } else {
                assertEquals("Failed. TLess than three stars,!", result.text.toString())
            }

            // 8000 ms later the round must be fully reset: empty text, Play enabled again, backs
            // showing and the reward hidden.
            idle(8000)
            assertEquals("", result.text.toString())
            assertTrue(play.isEnabled)
            cards.forEach { assertEquals(R.drawable.card_back, shown(it)) }
            assertEquals(0f, reward.alpha)
            if ((stars >= 3) == won) return
        }
        fail("no round ended so in 40")
    }

    @Test
    fun roundWithThreeStarsWins() = playUntil(won = true)

    @Test
    fun roundWithFewerStarsFails() = playUntil(won = false)
}
