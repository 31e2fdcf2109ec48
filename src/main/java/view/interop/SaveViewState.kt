/*
 * The registry calls this provider to snapshot the hosted view's hierarchy state into a
 * SparseArray keyed by view id.
 */
package view.interop

import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import androidx.compose.ui.node.Ref

class SaveViewState(
    private val viewHolderRef: Ref<InteropViewHolder<View>>
) : Function0<SparseArray<Parcelable>> {
    override fun invoke(): SparseArray<Parcelable> {
        val container = SparseArray<Parcelable>()
        val viewHolder = viewHolderRef.value!!
        // The array stays empty when no view has been created.
        viewHolder.typedView?.saveHierarchyState(container)
        return container
    }
}
