/*
 * Reacts to lifecycle events according to kind. With kind 0 it clears the view model's loading
 * flag on ON_STOP. With any other kind it treats the view model as a LabelEditViewModel and posts
 * a PreviewRunnable to the main looper 300 ms after each ON_START. All other events are ignored.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.ViewModelBase
import app.pagelist.PreviewRunnable

// ライフサイクルイベントに応じて ViewModel の状態を更新するオブザーバ
class ViewModelLifecycleObserver(
    private val viewModel: ViewModelBase,
    private val kind: Int = 0 // 0: ViewModelBase, それ以外: LabelEditViewModel
) : androidx.lifecycle.LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                val vm = viewModel
                when (event) {
                    Lifecycle.Event.ON_STOP -> {
                        vm.isLoading().value = false
                    }

                    else -> {}
                }
            }

            else -> {
                // The cast throws ClassCastException when a nonzero kind is paired with a view
                // model of another type.
                val vm = viewModel as LabelEditViewModel
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        Handler(Looper.getMainLooper()).postDelayed(
                            PreviewRunnable(vm, 0),
                            300
                        )
                    }

                    else -> {}
                }
            }
        }
    }
}
