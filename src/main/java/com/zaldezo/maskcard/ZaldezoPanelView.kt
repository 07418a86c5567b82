/*
 * Runs a six-panel reveal round: each panel gets a random type, a click reveals it, and once all
 * six are revealed the listener hears a win or a loss. Construction wires the click handlers and
 * calls resetState, which rolls new types and shows the overlay. startEntrance slides and fades
 * the panels in as two rows of three, and the end of the bottom row's animation hides the overlay.
 * startFadeOutSequence hides the panels one by one through chained callbacks, fades all six out
 * together, then resets for the next round. The per-panel flags and types are shared by the click
 * path, checkPanels and resetState.
 */
package com.zaldezo.maskcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import core.event.callback.MaskCardListener
import core.ui.main.databinding.MayfiahPanelBinding
import core.util.display.DensityUtils
import java.util.Random

class ZaldezoPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the inflated layout is added as this view's child and
     * its panels and overlay are reached through binding.
     */
    private val binding = MayfiahPanelBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Set when a panel's reveal callback runs and cleared only by resetState. A second reveal of
     * the same panel leaves the flag true, so the count in checkPanels cannot pass six.
     */
    private var panel1Selected = false
    private var panel2Selected = false
    private var panel3Selected = false
    private var panel4Selected = false
    private var panel5Selected = false
    private var panel6Selected = false
    /**
     * Rolled in resetState as random.nextInt(3), so always 0, 1 or 2, giving each panel one chance
     * in three of being the scoring type 1. The same value is passed to the panel view through
     * setZaldezoType.
     */
    private var panel1Type = 0
    private var panel2Type = 0
    private var panel3Type = 0
    private var panel4Type = 0
    private var panel5Type = 0
    private var panel6Type = 0

    /**
     * Null until setListener is called, and every call goes through ?., so events are dropped
     * while it is null. The onReset from the init block's resetState is therefore never delivered.
     */
    private var listener: MaskCardListener? = null

    private val random = Random()

    /**
     * Selection and scoring run inside the callback handed to reveal, not directly on the click.
     */
    init {
        binding.panel1.setOnClickListener {
            binding.panel1.reveal {
                selectPanel1()
            }
        }
        binding.panel2.setOnClickListener { binding.panel2.reveal { selectPanel2() } }
        binding.panel3.setOnClickListener { binding.panel3.reveal { selectPanel3() } }
        binding.panel4.setOnClickListener { binding.panel4.reveal { selectPanel4() } }
        binding.panel5.setOnClickListener { binding.panel5.reveal { selectPanel5() } }
        binding.panel6.setOnClickListener { binding.panel6.reveal { selectPanel6() } }
        resetState()
    }

    fun setListener(l: MaskCardListener?) {
        listener = l
    }

    fun startEntrance() {
        playEntranceAnimation()
    }

    /**
     * Starts a chain in which each hide callback triggers the next step: panels 3, 2, 1, 6, 5, 4,
     * then runFadeOutAnimation.
     */
    fun startFadeOutSequence() {
        binding.panel3.hide { fadeOutPanel2() }
    }

    // Reports a result once all six panels have been revealed; type 1 counts as a match.
    private fun checkPanels() {
        // Worked example: types 1,0,1,2,1,1 with all six selected give numOfSelectPanels 6 and
        // success 4, so onWin(4); types 1,1,0,0,2,2 give success 2 and onLose.
        var success = 0
        var numOfSelectPanels = 0
        if (panel1Selected) {
            numOfSelectPanels++
            if (panel1Type == 1) {
                success++
            }
        }
        if (panel2Selected) {
            numOfSelectPanels++
            if (panel2Type == 1) {
                success++
            }
        }
        if (panel3Selected) {
            numOfSelectPanels++
            if (panel3Type == 1) {
                success++
            }
        }
        if (panel4Selected) {
            numOfSelectPanels++
            if (panel4Type == 1) {
                success++
            }
        }
        if (panel5Selected) {
            numOfSelectPanels++
            if (panel5Type == 1) {
                success++
            }
        }
        if (panel6Selected) {
            numOfSelectPanels++
            if (panel6Type == 1) {
                success++
            }
        }
        // With six flags the count exceeds 5 only when it is exactly 6, so nothing is reported
        // while any panel is unrevealed; three or more type-1 panels win.
        if (numOfSelectPanels > 5) {
            if (success >= 3) {
                listener?.onWin(success)
            } else {
                listener?.onLose()
            }
        }
    }

    private fun selectPanel1() {
        panel1Selected = true
        checkPanels()
    }

    private fun selectPanel2() {
        panel2Selected = true
        checkPanels()
    }

    private fun selectPanel3() {
        panel3Selected = true
        checkPanels()
    }

    private fun selectPanel4() {
        panel4Selected = true
        checkPanels()
    }

    private fun selectPanel5() {
        panel5Selected = true
        checkPanels()
    }

    private fun selectPanel6() {
        panel6Selected = true
        checkPanels()
    }

    /**
     * One link of the hide chain from startFadeOutSequence; each step passes the next one as the
     * callback of the current panel's hide.
     */
    private fun fadeOutPanel2() {
        binding.panel2.hide { fadeOutPanel1() }
    }

    private fun fadeOutPanel1() {
        binding.panel1.hide { fadeOutPanel6() }
    }

    private fun fadeOutPanel6() {
        binding.panel6.hide { fadeOutPanel5() }
    }

    private fun fadeOutPanel5() {
        binding.panel5.hide { fadeOutPanel4() }
    }

    private fun fadeOutPanel4() {
        binding.panel4.hide {
            runFadeOutAnimation()
        }
    }

    /**
     * All six fade together from an explicit alpha of 1 to 0 over 1200 ms, so each starts fully
     * opaque whatever the hide steps left. The end of this set triggers the reset for the next
     * round.
     */
    private fun runFadeOutAnimation() {
        val panel1FadeAnim = ObjectAnimator.ofFloat(binding.panel1, ALPHA, 1.0f, 0.0f)
        val panel2FadeAnim = ObjectAnimator.ofFloat(binding.panel2, ALPHA, 1.0f, 0.0f)
        val panel3FadeAnim = ObjectAnimator.ofFloat(binding.panel3, ALPHA, 1.0f, 0.0f)
        val panel4FadeAnim = ObjectAnimator.ofFloat(binding.panel4, ALPHA, 1.0f, 0.0f)
        val panel5FadeAnim = ObjectAnimator.ofFloat(binding.panel5, ALPHA, 1.0f, 0.0f)
        val panel6FadeAnim = ObjectAnimator.ofFloat(binding.panel6, ALPHA, 1.0f, 0.0f)
        val animSet = AnimatorSet()
        animSet.playTogether(
            panel1FadeAnim,
            panel2FadeAnim,
            panel3FadeAnim,
            panel4FadeAnim,
            panel5FadeAnim,
            panel6FadeAnim
        )
        animSet.duration = 1200
        animSet.interpolator = AccelerateDecelerateInterpolator()
        animSet.addListener(ResetAnimationListener(this))
        animSet.start()
    }

    /**
     * Not an inner class, so it gets the view explicitly and calls resetState on it when the
     * fade-out set ends.
     */
    private class ResetAnimationListener(private val view: ZaldezoPanelView) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.resetState()
        }
    }

    /**
     * Clears all six selections, notifies onReset, then rolls and applies new types. It runs at
     * construction and after every fade-out, so each round starts with no panel selected.
     */
    private fun resetState() {
        panel1Selected = false
        panel2Selected = false
        panel3Selected = false
        panel4Selected = false
        panel5Selected = false
        panel6Selected = false
        listener?.onReset()
        panel1Type = random.nextInt(3)
        panel2Type = random.nextInt(3)
        panel3Type = random.nextInt(3)
        panel4Type = random.nextInt(3)
        panel5Type = random.nextInt(3)
        panel6Type = random.nextInt(3)
        binding.panel1.setZaldezoType(panel1Type)
        binding.panel2.setZaldezoType(panel2Type)
        binding.panel3.setZaldezoType(panel3Type)
        binding.panel4.setZaldezoType(panel4Type)
        binding.panel5.setZaldezoType(panel5Type)
        binding.panel6.setZaldezoType(panel6Type)
        // Shown until the entrance animation has finished.
        binding.overlay.visibility = View.VISIBLE
    }

    /**
     * Starts two three-panel sequences at once: panels 1, 2, 3 rise from a Y offset of 200 and
     * panels 4, 5, 6 come down from -200, each offset passed through DensityUtils.dp2px and each
     * panel fading in from alpha 0 over 1000 ms. Panels 1 and 4 also start at an X offset of 160
     * and panels 3 and 6 at -160; panels 2 and 5 move only vertically.
     */
    private fun playEntranceAnimation() {
        val panel1UpAnim = ObjectAnimator.ofFloat(
            binding.panel1,
            TRANSLATION_Y,
            DensityUtils.dp2px(context, 200f),
            0f
        )
        val panel1LeftAnim =
            ObjectAnimator.ofFloat(
                binding.panel1,
                TRANSLATION_X,
                DensityUtils.dp2px(context, 160f),
                0f
            )
        val panel1FadeAnim = ObjectAnimator.ofFloat(binding.panel1, ALPHA, 0f, 1f)
        val panel1MovementSet = AnimatorSet()
        panel1MovementSet.playTogether(panel1LeftAnim, panel1UpAnim, panel1FadeAnim)
        panel1MovementSet.duration = 1000
        val panel2UpAnim = ObjectAnimator.ofFloat(
            binding.panel2,
            TRANSLATION_Y,
            DensityUtils.dp2px(context, 200f),
            0f
        )
        val panel2FadeAnim = ObjectAnimator.ofFloat(binding.panel2, ALPHA, 0f, 1f)
        val panel2MovementSet = AnimatorSet()
        panel2MovementSet.playTogether(panel2UpAnim, panel2FadeAnim)
        panel2MovementSet.duration = 1000
        val panel3UpAnim = ObjectAnimator.ofFloat(
            binding.panel3,
            TRANSLATION_Y,
            DensityUtils.dp2px(context, 200f),
            0f
        )
        val panel3RightAnim =
            ObjectAnimator.ofFloat(
                binding.panel3,
                TRANSLATION_X,
                DensityUtils.dp2px(context, -160f),
                0f
            )
        val panel3FadeAnim = ObjectAnimator.ofFloat(binding.panel3, ALPHA, 0f, 1f)
        val panel3MovementSet = AnimatorSet()
        panel3MovementSet.playTogether(panel3RightAnim, panel3UpAnim, panel3FadeAnim)
        panel3MovementSet.duration = 1000
        val topMovementSet = AnimatorSet()
        // Each row plays its panels one after another, 3 × 1000 ms = 3000 ms in all.
        topMovementSet.playSequentially(panel1MovementSet, panel2MovementSet, panel3MovementSet)
        topMovementSet.start()
        val panel4DownAnim = ObjectAnimator.ofFloat(
            binding.panel4,
            TRANSLATION_Y,
            DensityUtils.dp2px(context, -200f),
            0f
        )
        val panel4LeftAnim =
            ObjectAnimator.ofFloat(
                binding.panel4,
                TRANSLATION_X,
                DensityUtils.dp2px(context, 160f),
                0f
            )
        val panel4FadeAnim = ObjectAnimator.ofFloat(binding.panel4, ALPHA, 0f, 1f)
        val panel4MovementSet = AnimatorSet()
        panel4MovementSet.playTogether(panel4LeftAnim, panel4DownAnim, panel4FadeAnim)
        panel4MovementSet.duration = 1000
        val panel5DownAnim = ObjectAnimator.ofFloat(
            binding.panel5,
            TRANSLATION_Y,
            DensityUtils.dp2px(context, -200f),
            0f
        )
        val panel5FadeAnim = ObjectAnimator.ofFloat(binding.panel5, ALPHA, 0f, 1f)
        val panel5MovementSet = AnimatorSet()
        panel5MovementSet.playTogether(panel5DownAnim, panel5FadeAnim)
        panel5MovementSet.duration = 1000
        val panel6DownAnim = ObjectAnimator.ofFloat(
            binding.panel6,
            TRANSLATION_Y,
            DensityUtils.dp2px(context, -200f),
            0f
        )
        val panel6RightAnim =
            ObjectAnimator.ofFloat(
                binding.panel6,
                TRANSLATION_X,
                DensityUtils.dp2px(context, -160f),
                0f
            )
        val panel6FadeAnim = ObjectAnimator.ofFloat(binding.panel6, ALPHA, 0f, 1f)
        val panel6MovementSet = AnimatorSet()
        panel6MovementSet.playTogether(panel6RightAnim, panel6DownAnim, panel6FadeAnim)
        panel6MovementSet.duration = 1000
        val bottomMovementSet = AnimatorSet()
        bottomMovementSet.playSequentially(panel4MovementSet, panel5MovementSet, panel6MovementSet)
        // Only the bottom row has an end listener; both rows start together and last 3000 ms, so
        // the overlay is hidden at about the time the top row finishes too.
        bottomMovementSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                binding.overlay.visibility = View.INVISIBLE
            }
        })
        bottomMovementSet.start()
    }
}
