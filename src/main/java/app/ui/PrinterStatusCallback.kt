/*
 * Handles a printer status reply that ends a loading state. It either reports a printer error or
 * copies the tape kind and width into the view model's settings. It acts only while isLoading is
 * true and clears that flag first, so a reply that arrives when nothing is loading is ignored.
 */
package app.ui

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.PrinterStatus
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.repository.PrintAbortError
import com.epson.labeleditorcore.repository.PrintStatusError
import com.epson.labeleditorcore.viewmodel.ViewModelBase
import formatting.ExceptionFormatter
import app.printer.error.PrintError
import layout.Host

class PrinterStatusCallback(private val viewModel: ViewModelBase, private val host: Host) : (PrinterStatus?) -> Unit {
    override fun invoke(printerStatus: PrinterStatus?) {
        if (viewModel.isLoading.value) {
            viewModel.isLoading.value = false

            var tapeKind: TapeKind? = null
            when {
                // A missing status or connection is reported as an abort error with no status
                // details, and the stored printer info is cleared.
                printerStatus?.connectStatus == null -> {
                    viewModel.applicationError.value = PrintError.PrinterError(ExceptionFormatter().format(PrintAbortError(null, null)))
                    // イマイチだけれど、エラー時は特別処理
                    ApplicationData.printerInfo = null
                }
                printerStatus.statusError != PrintStatusError.NoError -> {
                    viewModel.applicationError.value = PrintError.PrinterError(ExceptionFormatter().format(PrintAbortError(printerStatus.connectStatus, printerStatus.statusError, false)))
                }
                else -> {
                    val preTape = viewModel.printerTapeWidth
                    // A tube is stored as tape in the setting, and an unknown kind also falls back
                    // to tape below.
                    tapeKind = viewModel.tapeKindFromStatus(printerStatus).kind()?.let { kind ->
                        viewModel.tapeKindSettingValue.value = if(kind != TapeKind.tube) kind else TapeKind.tape
                        kind
                    }
                    if (tapeKind == null) {
                        viewModel.tapeKindSettingValue.value = TapeKind.tape
                    }

                    // A None width leaves the label width setting as it was.
                    if (preTape != LWPrintTapeWidthEnum.None) {
                        viewModel.labelWidthSettingValue.value = preTape.mm()
                    }
                }
            }
        }
    }
}
