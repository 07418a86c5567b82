// The view binding of splash.xml, written in the form that view binding generates.
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.zaldezo.maskcard.R

/**
 * splash.xml is a single TextView, so the binding holds only its root and no child views.
 */
class SplashBinding private constructor(override val root: TextView) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SplashBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SplashBinding {
            // With attachToParent true and a null parent, the forced unwrap on the next line
            // throws.
            val root = inflater.inflate(R.layout.splash, parent, false)
            if (attachToParent) parent!!.addView(root)
            // Throws ClassCastException if the layout's root is not a TextView.
            return SplashBinding(root as TextView)
        }
    }
}
