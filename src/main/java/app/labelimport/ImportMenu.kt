/*
 * Shows the import menu as popups driven by flags on LabelEditViewModel: a type popup with three
 * tool buttons, plus a scrollable barcode-type list for 1D or 2D codes when that list's own flag
 * is set. Each flag is read on every composition, so opening or closing a popup means setting a
 * flag. Picking a barcode row runs a select-action object, which calls addImportPart. That adds
 * the import part and clears every flag, closing the whole menu at once.
 */
package app.labelimport

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.view.custom.labeleditview.menu.ToolType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LabelPartsType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.AddImportOption
import app.ui.MenuRow
import com.epson.labeleditorcore.common.extension.fromType
import app.text.TextUtils2.Companion.getLocalizedString
import app.theme.ToolButtonBackground
import app.ui.drawDivider
import app.ui.showPopup
import ui.clickable.clickableNoRipple

@Composable
fun showImportMenu(viewModel: LabelEditViewModel) {

    val context = LocalContext.current
    // One scroll state is remembered for the whole menu and shared by both barcode lists, so the
    // scroll position of one list is kept when the other opens.
    val scrollState = rememberScrollState()
    // This flag gates everything below: while it is false, neither barcode list is composed, even
    // if that list's own flag is still true.
    val isDisplay = viewModel.isImportTypeSelect().getStateValue()

    if (isDisplay) {

        // ラベル種類選択表示
        val title = getLocalizedString("menu_import_type", context)
        // Closing the type popup also resets the select column to 0 and both barcode flags, so a
        // later reopen starts with no list showing.
        showPopup(title = title, width = 184.0f, content = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 10.dp, top = 15.dp, end = 10.dp, bottom = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                showToolButton(context, viewModel, ToolType.Text)
                // Weighted spacers split the spare width equally, pushing the three buttons to the
                // left, centre and right of the row.
                Spacer(modifier = Modifier.weight(1f))
                showToolButton(context, viewModel, ToolType.Barcode1d)
                Spacer(modifier = Modifier.weight(1f))
                showToolButton(context, viewModel, ToolType.Barcode2d)
            }
        }, onCancel = {
            // 閉じる
            viewModel.isImportTypeSelect().setValue(false)
            viewModel.importSelectColumn.setValue(0)
            viewModel.isImportSelectBarcode1DType().setValue(false)
            viewModel.isImportSelectBarcode2DType().setValue(false)
        })

        // Closing either barcode list clears both barcode flags but leaves the type flag set, so
        // the user returns to the type popup.
        if (viewModel.isImportSelectBarcode1DType().getStateValue()) {
            val title = getLocalizedString("common_barcode_type", context)
            // バーコードタイプ選択
            showPopup(title = title, width = 184.0f, backgroundColor = Color.White, content = {
                Column(modifier = Modifier.fillMaxWidth().verticalScroll(scrollState)) {
                    // Builds one row per Barcode1dType constant, in declaration order, titled by
                    // its rawValue. Each row gets its own action object bound to that constant, so
                    // a tap adds a part of exactly that type.
                    for (i in Barcode1dLabelParts.Barcode1dType.values()) {
                        val barcodeType : Barcode1dLabelParts.Barcode1dType = i
                        Box(modifier = Modifier.clickableNoRipple(onClick = Barcode1dSelectAction(barcodeType, viewModel))) {
                            MenuRow(
                                title = barcodeType.rawValue,
                                modifier = Modifier.padding(vertical = 10.dp)
                            ) {}
                        }
                        drawDivider()
                    }
                    // The trailing spacer keeps at least 10.dp of space below the last separator.
                    Spacer(modifier = Modifier.heightIn(min = 10.dp))
                }
            }, onCancel = {
                // 閉じる
                viewModel.isImportSelectBarcode1DType().setValue(false)
                viewModel.isImportSelectBarcode2DType().setValue(false)
            })

        }

        if (viewModel.isImportSelectBarcode2DType().getStateValue()) {
            val title = getLocalizedString("common_barcode_type", context)

            showPopup(title = title, width = 184.0f, backgroundColor = Color.White, content = {
                Column(modifier = Modifier.fillMaxWidth().verticalScroll(scrollState)) {
                    // Mirrors the 1D list with the 2D constants and Barcode2dSelectAction, and
                    // shares the same scroll state.
                    for (barcodeType in Barcode2dLabelParts.Barcode2dType.values()) {
                        Box(modifier = Modifier.clickableNoRipple(onClick = Barcode2dSelectAction(barcodeType, viewModel))) {
                            MenuRow(
                                title = barcodeType.rawValue,
                                modifier = Modifier.padding(vertical = 10.dp)
                            ) {}
                        }
                        drawDivider()
                    }
                    Spacer(modifier = Modifier.heightIn(min = 10.dp))
                }
            }, onCancel = {
                // 閉じる
                viewModel.isImportSelectBarcode1DType().setValue(false)
                viewModel.isImportSelectBarcode2DType().setValue(false)
            })
        }
    }
}

@Composable
fun showToolButton(context: Context, model: LabelEditViewModel, type: ToolType) {

    Column(horizontalAlignment = Alignment.CenterHorizontally) {

        // clip comes first, so the background and everything after it stay within the rounded
        // 10.dp corners.
        Box(modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .clickableNoRipple(onClick = ToolAction(type, model))
            .background(ToolButtonBackground)) {

            // The icon has no content description; the caption Text below it carries the tool's
            // name.
            Image(
                painter = painterResource(id = type.buttonLabel.imageId),
                contentDescription = null,
                modifier = Modifier.padding(10.dp).size(30.dp)
            )

        }
        // The caption is looked up by the tool's name key and styled as a tool-list name.
        val text = getLocalizedString(type.buttonLabel.text, context)
        val toolListNameText = TextStyle.fromType(TextStyleType.ToolListName, false)

        Text(modifier = Modifier, text = text, style = toolListNameText)
    }
}

// Adds the selected import part and closes every import menu.
fun addImportPart(model: LabelEditViewModel, attr: DataAttr, type: BarcodeType?) {
    // The attribute and barcode type are wrapped in an Import part type before being handed to
    // addLabelParts.
    val option = AddImportOption(attr, type)
    model.addLabelParts(LabelPartsType.`Import`(option))
    // The part is added before any flag is cleared. Clearing isImportTypeSelect alone hides every
    // popup in showImportMenu; the other resets set the column to 0 and the barcode flags to false
    // for the next open.
    model.isImportTypeSelect().setValue(false)
    model.isOpenImportMenu().setValue(false)
    model.importSelectColumn.setValue(0)
    model.isImportSelectBarcode1DType().setValue(false)
    model.isImportSelectBarcode2DType().setValue(false)
}
