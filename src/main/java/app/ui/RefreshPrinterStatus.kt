/*
 * Zero-argument action that requests the latest printer status, handled by a new
 * PrinterStatusCallback each call.
 */
package app.ui

import com.epson.labeleditorcore.viewmodel.ViewModelBase
import layout.Host

class RefreshPrinterStatus(private val viewModel: ViewModelBase, private val host: Host) : () -> Unit {
    override fun invoke() {
        // 最新のプリンタステータスの取得を指示
        viewModel.printerStatus(PrinterStatusCallback(viewModel, host))
    }
}
