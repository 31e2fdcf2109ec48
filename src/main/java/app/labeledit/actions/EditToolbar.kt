/*
 * The toolbar at the top of the parts menu: copy, lock and delete for the focused parts, each run
 * inside changeProperty like the other menu actions. Lock toggles the shared locked state and is
 * tinted while the parts are locked; delete is disabled while they are locked. A table menu passes
 * isTable, which leaves out copy.
 */
package app.labeledit.actions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import ui.clickable.clickableWithEnabled

@Composable
fun EditToolbar(viewModel: LabelEditViewModel, isTable: Boolean = false) {
    val isLocked = viewModel.isLockedParts.getStateValue()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!isTable) {
            EditToolbarButton(Icons.Filled.AddCircle, "Copy", Color.DarkGray, true) {
                viewModel.changeProperty { viewModel.copyFocusParts() }
            }
        }
        EditToolbarButton(Icons.Filled.Lock, "Lock", if (isLocked) Color(0xFFE8710A) else Color.DarkGray, true) {
            viewModel.changeProperty { viewModel.lockLabelParts() }
        }
        EditToolbarButton(Icons.Filled.Delete, "Delete", if (isLocked) Color.LightGray else Color.DarkGray, !isLocked) {
            viewModel.focusParts?.let { parts -> viewModel.changeProperty { viewModel.removeLabelParts(parts) } }
        }
    }
}

@Composable
private fun EditToolbarButton(icon: ImageVector, description: String, tint: Color, enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier.size(36.dp).clickableWithEnabled(enabled, onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription = description, tint = tint)
    }
}
