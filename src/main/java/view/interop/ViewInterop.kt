/*
 * Hosts an Android View inside a Compose layout tree. AndroidView builds an InteropViewHolder
 * through a node factory and keeps it in a remembered Ref. Modifier, density, update block and
 * layout direction are pushed into the holder by the node's update step. The view's hierarchy
 * state is saved through the saveable state registry under the composite key hash, and it is
 * restored from there when the holder is created.
 */
package view.interop

import android.content.Context
import android.util.SparseArray
import android.os.Parcelable
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.Ref
import androidx.compose.ui.node.UiApplier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    update: (T) -> Unit = defaultUpdateBlock
) {
    val context = LocalContext.current

    // Resolves composed modifiers against the current composer, and marks the node as merging its
    // descendants' semantics without adding properties of its own.
    val resolvedModifier = currentComposer.materialize(modifier.semantics(true, EmptySemanticsBlock))
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val compositionContext =
        rememberCompositionContext()
    val stateRegistry =
        LocalSaveableStateRegistry.current
    // key
    val compositeKeyHashString = currentCompositeKeyHash.toString()
    // factoryNode
    val viewRef = remember { Ref<InteropViewHolder<T>>() }

    val factoryNode: () -> LayoutNode = {
        InteropViewHolder<T>(context, compositionContext).also {
            // Setting factory creates the view at once, so typedView already exists when the saved
            // state below is applied.
            it.factory = factory

            if (stateRegistry == null) {
                // no registry, so there is no saved state to restore
            } else {
                // retrieve previously saved state (if any)
                val savedState =
                    stateRegistry.consumeRestored(key = compositeKeyHashString) as? SparseArray<Parcelable>
                if (savedState != null) {
                    it.typedView?.restoreHierarchyState(savedState)
                }
            }

            // ComposeNode runs this factory before its update block, so the Ref is filled before
            // the setters below dereference it.
            viewRef.value = it
        }.layoutNode
    }

    // Each set block runs on first composition and afterwards only when its value changes.
    ComposeNode<LayoutNode, UiApplier>(
        factory = factoryNode,
        update = {
            set(resolvedModifier) {
                viewRef.value!!.modifier = it
            }
            set(density) {
                viewRef.value!!.density = it
            }
            set(update) {
                viewRef.value!!.updateBlock = it
            }
            set(layoutDirection) {
                viewRef.value!!.setLayoutDirection(
                    when (it) {
                        LayoutDirection.Ltr -> View.LAYOUT_DIRECTION_LTR
                        LayoutDirection.Rtl -> View.LAYOUT_DIRECTION_RTL
                    }
                )
            }
        }
    )

    if (stateRegistry != null) {
        // The provider is registered again when the registry or the key changes, and it is
        // unregistered when this call leaves the composition.
        DisposableEffect(stateRegistry, compositeKeyHashString) {
            val entry = stateRegistry.registerProvider(
                key = compositeKeyHashString,
                valueProvider = SaveViewState(
                    viewHolderRef = viewRef as Ref<InteropViewHolder<View>>
                )
            )
            onDispose {
                entry.unregister()
            }
        }
    }
}

val defaultUpdateBlock: (View) -> Unit = EmptyViewBlock
