// The view binding of play.xml, written in the form that view binding generates.
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.zaldezo.maskcard.R
import com.zaldezo.maskcard.ZaldezoPanelView

/**
 * Holds the views of play.xml: the root frame, the game panel, the result text, the play button
 * and a reward view typed only as a plain View.
 */
class PlayBinding private constructor(
    override val root: FrameLayout,
    @JvmField val gameView: ZaldezoPanelView,
    @JvmField val resultText: TextView,
    @JvmField val playButton: Button,
    @JvmField val rewardView: View
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PlayBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PlayBinding {
            // Inflated against parent but not attached, so the parent's layout params still apply
            // and the caller alone decides whether the root is added.
            val root = inflater.inflate(R.layout.play, parent, false)
            if (attachToParent) parent!!.addView(root)
            // The root must be a FrameLayout and every id must be present; otherwise a cast or
            // null-assertion exception is thrown here.
            return PlayBinding(
                root as FrameLayout,
                root.findViewById(R.id.gameView)!!,
                root.findViewById(R.id.resultText)!!,
                root.findViewById(R.id.playButton)!!,
                root.findViewById(R.id.rewardView)!!
            )
        }
    }
}
