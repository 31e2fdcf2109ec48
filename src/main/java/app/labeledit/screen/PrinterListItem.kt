/*
 * Draws one printer row: its bonjour name, a border and, if the row holds the selected index, a
 * check icon. Tapping the row runs PrinterItemSelectAction. While it composes, the row also writes
 * selectedIndex. It claims the selection when connected and its printer matches
 * ApplicationData.printerInfo, then resets it to fallbackIndex when an error is shown with no
 * printer info. The later rule wins.
 */
package app.labeledit.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.border.Border
import app.border.BorderDrawer
import ui.clickable.clickableNoRipple
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.entity.PrinterInformation
import com.epson.labeleditorcore.viewmodel.PrinterConnectStatus
import com.epson.labeleditorcore.viewmodel.PrinterConnectViewModel
import app.printer.error.PrintError as ApplicationError
import com.epson.labeleditorcore.common.extension.fromType
import androidx.compose.ui.draw.drawBehind
import app.ui.CheckCircleIcon

@Composable
fun PrinterListItem(
	printers: List<PrinterInformation>,
	borderWidth: Float,
	selectedIndex: MutableState<Int>,
	viewModel: PrinterConnectViewModel,
	fallbackIndex: Int,
	index: Int,
) {
	// index must lie within printers, and the caller keeps to this by using count = printers.size.
	val printer = printers[index]
	val bonjourName = printer.bonjourName
	val serialNumber = printer.serialNumber
	// printerInfo may be null, which makes both connected values null.
	val applicationData = ApplicationData.printerInfo
	val connectedBonjourName = applicationData?.bonjourName
	val connectedSerialNumber = applicationData?.serialNumber
	Row(
		modifier = Modifier
			.fillMaxWidth()
			.drawBehind(BorderDrawer(null, null, null, Border(borderWidth.dp, Color.LightGray)))
			.clickableNoRipple(onClick = PrinterItemSelectAction(selectedIndex, index, viewModel, printer)),
		verticalAlignment = Alignment.CenterVertically,
	) {
		Text(
			text = printer.bonjourName.toString(),
			modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
			style = TextStyle.fromType(TextStyleType.Default, false),
		)
		// Pushes the check icon to the end of the row.
		Spacer(modifier = Modifier.weight(1f))
		// Mark the printer that is currently connected
		if (
			viewModel.printerConnectStatus.stateValue == PrinterConnectStatus.Connect &&
			bonjourName.toString() == connectedBonjourName.toString() &&
			serialNumber.toString() == connectedSerialNumber.toString()
		) {
			selectedIndex.value = index
		}
		// Runs after the match check, so an error with no printer info always overrides it. With
		// -1, no row shows a check.
		if (viewModel.applicationError.stateValue != ApplicationError.NoError && ApplicationData.printerInfo == null) {
			selectedIndex.value = fallbackIndex
		}
		// Only the row whose index equals the shared value shows the icon, sized from Constants.
		if (selectedIndex.value == index) {
			CheckCircleIcon(
				selected = true,
				modifier = Modifier.size(
					Constants.Sizes.checkIconSize.width.dp,
					Constants.Sizes.checkIconSize.height.dp
				)
			)
		}
	}
}
