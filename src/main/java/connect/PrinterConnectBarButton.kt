/*
 * The reload button at the end of the printer connect screen's navigation bar: a tap stops the
 * running discovery, clears the printer list and starts discovering again.
 */
package connect

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.NavigationBarSecondary
import com.epson.labeleditorcore.viewmodel.PrinterConnectViewModel
import ui.clickable.clickableNoRipple

@Composable
fun PrinterConnectBarButton(viewModel: PrinterConnectViewModel) {
    Box(
        modifier = Modifier
            .height(44.dp)
            .clickableNoRipple { viewModel.reloadPrinterList() }
            .padding(start = 10.dp, end = 15.dp),
        contentAlignment = Alignment.Center
    ) {
        Icon(Icons.Filled.Refresh, contentDescription = "Reload", tint = NavigationBarSecondary)
    }
}
