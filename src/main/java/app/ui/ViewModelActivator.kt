/*
 * The positive button action of MessageDialog: runs the caller's callback while the error is still
 * set, so the callback can read it, and then clears the error, which closes the dialog.
 */
package app.ui

import app.printer.error.PrintError
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.ViewModelBase

class ViewModelActivator(
    private val onPositive: () -> Unit,
    private val type: Published<PrintError>,
    private val viewModel: ViewModelBase,
) : () -> Unit {
    override fun invoke() {
        onPositive()
        type.value = PrintError.NoError
    }
}
