/*
 * Composable body of the imported 1D barcode editing menu: a tab row above a content box that
 * shows either the barcode property editor or the position controls. The selected tab lives in
 * local Compose state seeded once from viewModel.tabIndex. Each tab change writes both the local
 * state, which triggers recomposition, and the view model, so the choice carries over the next
 * time the menu is composed.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import app.labeledit.actions.positionMenu
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode.BarcodePropertyEditor
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportBarcode1dLabelParts
import app.text.TextUtils2
import app.ui.TabRow

/**
 * The tab label order must match the ImportBarcode1dTabIndex raw values: the first label is index
 * 0, Property, and the second is index 1, Position.
 */
@Composable
fun ImportBarcode1dContent(
    viewModel: LabelEditViewModel,
    importBarcode1dLabelParts: ImportBarcode1dLabelParts
) {

    // The context is used only to look up the localized tab labels.
    val context = LocalContext.current

    // タブインデックス
    val tabIndex = remember { mutableStateOf(viewModel.tabIndex) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top
    ) {

        /** タブ */
        TabRow(
            tabNames = listOf(
                TextUtils2.getLocalizedString("menu_barcode_property", context),
                TextUtils2.getLocalizedString("menu_position", context)
            ),
            enableIndex = Published(tabIndex.value, didSet = { newIndex, _, _ ->
                tabIndex.value = newIndex
                viewModel.tabIndex = newIndex
            }, willSet = null),
        )

        /** コンテンツ */
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Constants.LayoutSizes.zeroGapInset),
            contentAlignment = Alignment.TopCenter
        ) {

            // The editor is wrapped in a lambda so that it is composed only when the Property tab
            // is selected.
            val propertyEditorContent: @Composable () -> Unit = {
                BarcodePropertyEditor(
                    viewModel = viewModel,
                    barcode1dLabelParts = importBarcode1dLabelParts
                )
            }

            // fromInt returns null for any index other than 0 or 1, for example 2, and the else
            // branch then leaves the box empty.
            when (ImportBarcode1dTabIndex.fromInt(tabIndex.value)) {
                ImportBarcode1dTabIndex.Property -> propertyEditorContent()
                // Position editing is handed entirely to LabelPositionControls with the shared
                // view model.
                ImportBarcode1dTabIndex.Position -> positionMenu(viewModel = viewModel)
                else -> Unit
            }
        }
    }
}
