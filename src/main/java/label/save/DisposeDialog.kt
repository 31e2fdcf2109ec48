/*
 * Shows a confirm popup with the localized label_edit_dispose message and a common_confirm button
 * while the published flag is true, and renders nothing while it is false. The confirm and dismiss
 * (backdrop or Cancel) handlers each run the caller's callback first and then clear the flag, so
 * the popup is gone on the next recomposition.
 */
package label.save

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import app.text.TextUtils2 as TextUtils
import com.epson.labeleditorcore.common.extension.fromType
import app.ui.showConfirmPopup
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published

@Composable
fun showDisposeDialog(
    isDispose: Published<Boolean>,
    onConfirm: () -> Unit = DefaultConfirmAction,
    onDismiss: () -> Unit = DefaultDismissAction
) {
    val context = LocalContext.current
    when {
        !isDispose.stateValue -> return
        else -> showConfirmPopup(
            title = TextUtils.getLocalizedString("common_confirm", context),
            onOk = {
                onConfirm()
                isDispose.value = false
            },
            onDismiss = {
                onDismiss()
                isDispose.value = false
            },
            onCancel = { onDismiss(); isDispose.value = false },
            content = {
                Text(
                    text = TextUtils.getLocalizedString("label_edit_dispose", context),
                    style = TextStyle.fromType(TextStyleType.PopupTextContent, false)
                )
            }
        )
    }
}
