// The view binding of mayfiah_panel.xml, written in the form that view binding generates.
package core.ui.main.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.zaldezo.maskcard.R
import com.zaldezo.maskcard.ZaldezoCardView

/**
 * Holds the panel's six cards and an overlay view, looked up once at inflation.
 */
class MayfiahPanelBinding private constructor(
    override val root: FrameLayout,
    @JvmField val panel1: ZaldezoCardView,
    @JvmField val panel2: ZaldezoCardView,
    @JvmField val panel3: ZaldezoCardView,
    @JvmField val panel4: ZaldezoCardView,
    @JvmField val panel5: ZaldezoCardView,
    @JvmField val panel6: ZaldezoCardView,
    @JvmField val overlay: View
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MayfiahPanelBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MayfiahPanelBinding {
            // Inflated against parent but not attached, so the parent still supplies layout params
            // while the caller chooses whether to add the root on the next line.
            val root = inflater.inflate(R.layout.mayfiah_panel, parent, false)
            if (attachToParent) parent!!.addView(root)
            // Every id is forced non-null and the root is cast to FrameLayout, so a layout that
            // drops or retypes any of these views fails here at inflation rather than at later
            // use.
            return MayfiahPanelBinding(
                root as FrameLayout,
                root.findViewById(R.id.panel1)!!,
                root.findViewById(R.id.panel2)!!,
                root.findViewById(R.id.panel3)!!,
                root.findViewById(R.id.panel4)!!,
                root.findViewById(R.id.panel5)!!,
                root.findViewById(R.id.panel6)!!,
                root.findViewById(R.id.overlay)!!
            )
        }
    }
}
