/*
 * Holder that owns the hosted view. Assigning factory creates the view immediately and installs it
 * in the base holder. Assigning updateBlock rewires the base update hook so that it calls that
 * block with the typed view.
 */
package view.interop

import android.content.Context
import android.view.View
import androidx.compose.runtime.CompositionContext
import androidx.compose.ui.platform.AbstractComposeView

class InteropViewHolder<T : View>(
    context: Context,
    parentContext: CompositionContext
) : AndroidViewHolder(context, parentContext) {
    /**
     * The hosted view.
     */
    internal var typedView: T? = null

    /**
     * The view of the subcomposition.
     */
    val subCompositionView: AbstractComposeView?
        get() = null

    val viewRoot: View
        get() {
            return this
        }

    /**
     * A factory used to create the view.
     */
    var factory: ((Context) -> T)? = null
        set(value) {
            field = value
            value?.let {
                // The factory is called with the holder's own context, once per assignment of a
                // non-null value.
                val view = it(context)
                typedView = view
                this@InteropViewHolder.view = view
            }
        }

    /**
     * A block run when the view is update.
     */
    var updateBlock: (T) -> Unit = defaultUpdateBlock
        set(value) {
            field = value
            // The hook reads updateBlock when it is called, and it skips the call while no view
            // exists.
            update = {
                typedView?.let { typedView ->
                    updateBlock(typedView)
                }
            }
        }
}
