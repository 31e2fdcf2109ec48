/*
 * Click handler for one printer row. It first marks that row's index as selected in the shared
 * state, then passes the row's printer to the view model.
 */
package app.labeledit.screen

import androidx.compose.runtime.MutableState
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.viewmodel.PrinterConnectViewModel

class PrinterItemSelectAction(
	private val selectedIndex: MutableState<Int>,
	private val index: Int,
	private val viewModel: PrinterConnectViewModel,
	private val printer: PrinterInformation,
) : (() -> Unit) {
	override fun invoke() {
		selectedIndex.value = index
		viewModel.setPrinter(printer)
	}
}
