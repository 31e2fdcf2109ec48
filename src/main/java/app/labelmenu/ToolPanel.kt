/*
 * The label editor's tool panel above the toolbar: one button per ToolType in a horizontally
 * scrolling row. A tap adds the part of that kind, or raises the view-model flag that opens its
 * picker or menu (image and PDF pickers, barcode type lists, import menu), or opens the scanner.
 */
package app.labelmenu

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.text.TextUtils2.Companion.getLocalizedString
import app.theme.ToolButtonBackground
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.view.custom.labeleditview.menu.ToolType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LabelPartsType
import com.epson.labeleditorcore.viewmodel.NavigationLinks
import ui.clickable.clickableNoRipple

/**
 * The buttons come from ToolType.values(), so each declared tool appears once, in declaration
 * order. A new constant gets a button with no change here, but selectTool's when has no else
 * branch and needs a case for it.
 */
@Composable
fun ToolPanel(viewModel: LabelEditViewModel) {
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        for (type in ToolType.values()) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The clip comes before the background, so the fill is drawn inside the rounded
                // corners.
                Box(modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clickableNoRipple(onClick = { selectTool(viewModel, type) })
                    .background(ToolButtonBackground)) {
                    // The icon has no content description; the localized caption below is the only
                    // text that names the tool.
                    Image(
                        painter = painterResource(id = type.buttonLabel.imageId),
                        contentDescription = null,
                        modifier = Modifier.padding(10.dp).size(30.dp)
                    )
                }
                Text(text = getLocalizedString(type.buttonLabel.text, context), style = TextStyle.fromType(TextStyleType.ToolListName, false))
            }
        }
    }
}

/**
 * Some tools add a part at once; others only raise a flag that another composable watches, such as
 * isImageSelect, which LabelEditImagePicker turns into a picker launch.
 */
private fun selectTool(viewModel: LabelEditViewModel, type: ToolType) {
    // closeKeyboardAndEtc runs before every branch, so whatever it closes is shut before a part is
    // added, a flag is raised or the scanner opens.
    viewModel.closeKeyboardAndEtc()
    when (type) {
        ToolType.Text -> viewModel.addLabelParts(LabelPartsType.Text)
        // The picker opens only when this flag changes to true. Its result handler sets it back to
        // false, so a later tap can open it again.
        ToolType.Image -> viewModel.isImageSelect.value = true
        // Symbol goes through the image part path with true as the argument, not through
        // addLabelParts.
        ToolType.Symbol -> viewModel.addImageLabelParts(true)
        ToolType.Shape -> viewModel.addLabelParts(LabelPartsType.Shape)
        ToolType.Frame -> viewModel.addLabelParts(LabelPartsType.Frame)
        ToolType.Table -> viewModel.addLabelParts(LabelPartsType.Table)
        // The barcode tools only raise a flag; no part is added in this branch.
        ToolType.Barcode1d -> viewModel.isBarcode1dTypeSelect.value = true
        ToolType.Barcode2d -> viewModel.isBarcode2dTypeSelect.value = true
        // Scan navigates away instead of adding a part or raising a flag.
        ToolType.Scan -> viewModel.navigation(NavigationLinks.Scan)
        ToolType.Date -> viewModel.addLabelParts(LabelPartsType.Date)
        // Numbering has its own add method instead of a LabelPartsType case.
        ToolType.Numbering -> viewModel.addNumberingParts()
        ToolType.Import -> viewModel.isOpenImportMenu.value = true
        ToolType.PDF -> viewModel.isPDFSelect.value = true
    }
}
