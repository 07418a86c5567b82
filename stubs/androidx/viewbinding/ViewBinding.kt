// Stand-in for androidx.viewbinding's ViewBinding, which Maven Central does not serve: the interface
// that every generated binding class implements.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
