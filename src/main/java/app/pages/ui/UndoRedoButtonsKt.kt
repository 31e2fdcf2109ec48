/*
 * Emits undo and redo image buttons into the caller's layout, each enabled by the matching
 * view-model flag and shown with an enabled or disabled drawable. Before calling undo or redo, a
 * click switches off the active text field, date picker and font menu.
 */
package app.pages.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ui.clickable.clickableWithEnabled
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditormobile.R

@Composable
fun UndoRedoButtons(viewModel: LabelEditViewModel) {
    val canUndo = viewModel.canUndo.stateValue
    Box(
        modifier = Modifier
            .clickableWithEnabled(canUndo) {
                // Turning off isActiveTextField makes LabelTextField ignore value changes until
                // the field is activated again.
                viewModel.isActiveTextField.value = false
                viewModel.isActiveDatePicker.value = false
                viewModel.isActiveFontSelectMenu.value = false
                viewModel.undo()
            },
    ) {
        // The drawable reads canUndo again, matching the clickable's value within the same
        // composition.
        Image(
            painter = painterResource(
                if (viewModel.canUndo.stateValue) R.drawable.edit_undo else R.drawable.edit_undo_disabled
            ),
            contentDescription = null,
            modifier = Modifier
                .size(width = 40.dp, height = 35.dp)
                .padding(10.dp),
            contentScale = ContentScale.Fit,
        )
    }

    // Redo mirrors undo, using canRedo for both enablement and the drawable choice.
    val canRedo = viewModel.canRedo.stateValue
    Box(
        modifier = Modifier
            .clickableWithEnabled(canRedo) {
                viewModel.isActiveTextField.value = false
                viewModel.isActiveDatePicker.value = false
                viewModel.isActiveFontSelectMenu.value = false
                viewModel.redo()
            },
    ) {
        Image(
            painter = painterResource(
                if (viewModel.canRedo.stateValue) R.drawable.edit_redo else R.drawable.edit_redo_disabled
            ),
            contentDescription = null,
            modifier = Modifier
                .size(width = 40.dp, height = 35.dp)
                .padding(10.dp),
            contentScale = ContentScale.Fit,
        )
    }
}
