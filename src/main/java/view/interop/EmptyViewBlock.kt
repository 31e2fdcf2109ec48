/*
 * A view callback that does nothing, used as AndroidView's default update block.
 */
package view.interop

import android.view.View

object EmptyViewBlock : Function1<View, Unit> {
    override fun invoke(view: View) {
    }
}
