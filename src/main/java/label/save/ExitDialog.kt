/*
 * Shows a confirm popup with the localized label_edit_exit message and a common_exit button while
 * the published flag is true, and renders nothing while it is false. Dismissing or Cancel only
 * clears the flag. Confirming clears the flag first and then asks the view model to navigate back,
 * so the popup is already closing when navigation starts.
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
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

@Composable
fun showExitDialog(viewModel: LabelEditViewModel, isDismiss: Published<Boolean>) {
    val context = LocalContext.current
    when {
        !isDismiss.stateValue -> return
        else -> showConfirmPopup(
            title = TextUtils.getLocalizedString("common_exit", context),
            onOk = {
                isDismiss.value = false
                viewModel.navigationBack()
            },
            onDismiss = { isDismiss.value = false },
            onCancel = { isDismiss.value = false },
            content = {
                Text(
                    text = TextUtils.getLocalizedString("label_edit_exit", context),
                    style = TextStyle.fromType(TextStyleType.PopupTextContent, false)
                )
            }
        )
    }
}
