/*
 * Shows a two-tab panel for an imported 2D barcode part: a tab row with localized names for the
 * barcode properties and the position controls, and the content for the chosen tab below it. The
 * selected index lives in remembered Compose state that starts from viewModel.tabIndex, and each
 * tab change writes to both, so the panel reopens on the last tab used.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.text.TextUtils2.Companion.getLocalizedString
import app.labeledit.actions.positionMenu
import app.ui.TabRow
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode.BarcodePropertyMenu
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportBarcode2dLabelParts

object ImportBarcode2dPanel {
    @Composable
    fun Content(viewModel: LabelEditViewModel, importBarcode2dLabelParts: ImportBarcode2dLabelParts) {
        val context = LocalContext.current
        // remember reads viewModel.tabIndex only on first composition, so a later change to it
        // elsewhere does not move this tab until the panel is composed afresh.
        val selectedTabIndex: MutableState<Int> = remember { mutableStateOf(viewModel.tabIndex) }
        Column(modifier = Modifier.fillMaxWidth()) {
            TabRow(
                tabNames = listOf(
                    getLocalizedString("menu_barcode_property", context),
                    getLocalizedString("menu_position", context)
                ),
                enableIndex = Published(
                    selectedTabIndex.value,
                    didSet = { index: Int, _: Int, _: Published<Int> ->
                        selectedTabIndex.value = index
                        viewModel.tabIndex = index
                    }
                )
            )
            Box(modifier = Modifier.fillMaxWidth().padding(Constants.LayoutSizes.zeroGapInset)) {
                // An index that matches neither tab leaves the Box empty instead of failing.
                when (selectedTabIndex.value) {
                    ImportBarcode2dTabIndex.Property.rawValue -> BarcodePropertyMenu(viewModel, importBarcode2dLabelParts)
                    ImportBarcode2dTabIndex.Position.rawValue -> positionMenu(viewModel)
                    else -> {}
                }
            }
        }
    }
}
