/*
 * Shows caller-supplied content centered in a full-size area, with a localized done label laid
 * over it at the top end. The flag passed to ModalOverlay is the negation of isConfirm, and
 * tapping the label sets isConfirm to true. One shared state therefore drives the dialog and also
 * records the confirmation; nothing here sets it back to false.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.extension.fromType
import ui.clickable.clickableNoRipple
import app.text.TextUtils2

/**
 * Confirmation dialog.
 * -----------------------
 *
 * @param isConfirm "Set to true when confirmation is completed"
 * @param content "Content"
 */
@Composable
fun showConfirmDialog(
    isConfirm: Published<Boolean>,
    height: Float = 280f,
    content: @Composable () -> Unit,
) {
    // The first argument is true only while isConfirm reads false, and height defaults to 280 when
    // the caller omits it.
    ModalOverlay(!isConfirm.getStateValue(), height) {
        Box(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                content()
            }
            // This column is a sibling of the content box inside one Box, so it is drawn over the
            // content and the done row stays at the top edge whatever the content's size.
            Column(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 5.dp, end = 10.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .clickableNoRipple(onClick = { isConfirm.value = true })
                            .padding(10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            TextUtils2.getLocalizedString("common_done", LocalContext.current),
                            style = TextStyle.fromType(TextStyleType.ModalConfirm)
                        )
                    }
                }
            }
        }
    }
}
