/*
 * Resume action after an interrupted print. With a tape-width error, it calls previewPrint(true)
 * when no abort is suspended and resumePrint otherwise. For any other error, it resumes only when
 * an abort is suspended and does nothing otherwise.
 */
package app.labeledit.screen

import android.content.Context
import app.printer.error.PrintError
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

class PrintResumeAction(
    private val viewModel: PrintPreviewViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        if (viewModel.applicationError.value is PrintError.PrintTapeWidthError) {
            if (!ApplicationData.abortError.isSuspend()) {
                viewModel.previewPrint(true)
            } else {
                viewModel.resumePrint(context)
            }
        } else {
            if (ApplicationData.abortError.isSuspend()) {
                viewModel.resumePrint(context)
            }
        }
    }
}
