// Stand-in for androidx.constraintlayout's ConstraintLayout, which Maven Central does not serve:
// a plain FrameLayout with the three constructors that the app's views call.
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Lays children out as FrameLayout, ignoring constraints, unlike the real ConstraintLayout.
 */
open class ConstraintLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
