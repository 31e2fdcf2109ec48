/*
 * Leaving the printer-connect screen detaches its lifecycle observer and stops printer discovery.
 */
package app.labeledit.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.epson.labeleditorcore.viewmodel.PrinterConnectViewModel

class PrinterConnectDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleObserver,
    private val viewModel: PrinterConnectViewModel
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        viewModel.stopDiscover()
    }
}
