// The view binding of plat.xml, written in the form that view binding generates.
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.zaldezo.maskcard.R
import com.zaldezo.maskcard.ZaldezoWebView

/**
 * Holds the views of plat.xml, each found by id once at inflation: the root frame, the frame that
 * also takes child windows above the web view, the game's web view and a floating button.
 */
class PlatBinding private constructor(
    override val root: FrameLayout,
    @JvmField val webContainer: FrameLayout,
    @JvmField val webView: ZaldezoWebView,
    @JvmField val floatButton: Button
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PlatBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PlatBinding {
            // Passing parent with attachToParent false lets the parent supply layout params, while
            // the next line adds the root only when asked; a true flag with a null parent throws
            // there.
            val root = inflater.inflate(R.layout.plat, parent, false)
            if (attachToParent) parent!!.addView(root)
            // Each lookup is forced non-null, so a layout that lacks one of these ids fails here
            // at inflation rather than at first use.
            return PlatBinding(
                root as FrameLayout,
                root.findViewById(R.id.webContainer)!!,
                root.findViewById(R.id.webView)!!,
                root.findViewById(R.id.floatButton)!!
            )
        }
    }
}
