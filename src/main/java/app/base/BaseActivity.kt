/*
 * Inflates the subclass's view binding in onCreate and makes its root the activity's content.
 */
package app.base

import android.app.Activity
import android.os.Bundle
import androidx.viewbinding.ViewBinding

/** An activity whose content is the root of its view binding. */
abstract class BaseActivity<VB : ViewBinding> : Activity() {

    /**
     * Set in onCreate; reading it before super.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: VB

    protected abstract fun inflateBinding(): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding()
        setContentView(binding.root)
    }
}
