/*
 * A semantics block that sets no properties, shared as a singleton.
 */
package view.interop

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object EmptySemanticsBlock : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
    }
}
