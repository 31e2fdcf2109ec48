/*
 * Shows the editing menu for a selected barcode label part as two tabs with localized titles, one
 * for properties and one for position. The selected tab starts from the view model's tabIndex and
 * is written to both local state and the view model on every tab change. This lets the choice
 * outlast the composable leaving composition. The property tab picks its editor from the part's
 * runtime subclass, while the position tab hands off to the shared position controls.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.labeledit.actions.positionMenu
import app.text.TextUtils2
import app.ui.TabRow
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts

@Composable
fun showBarcodeMenu(viewModel: LabelEditViewModel, barcodeLabelParts: BarcodeLabelParts) {
    val context = LocalContext.current
    // remember reads viewModel.tabIndex only on first composition, so later outside changes to it
    // are not picked up here; this is why the tap handler below updates both values.
    var selectedTab by remember {  mutableStateOf(viewModel.tabIndex) }
    Column (horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top, modifier = Modifier.fillMaxWidth()){
        // A title's position in this list is the index reported on tap, and that index is matched
        // against TabIndex raw values below, so reordering titles needs matching raw values.
        TabRow(listOf(TextUtils2.getLocalizedString("menu_barcode_property", context), TextUtils2.getLocalizedString("menu_position", context)),
            Published(selectedTab){index,_,_->
                selectedTab = index
                viewModel.tabIndex = index
            }
        )
        Box(contentAlignment = Alignment.Center,modifier = Modifier.fillMaxWidth().padding(
            Constants.LayoutSizes.zeroGapInset)){
            // Tab whose raw value matches the selection; null when none matches
            when(TabIndex.values().firstOrNull { it.rawValue == selectedTab }){
                TabIndex.Property -> {
                    // The two checks are separate ifs, so a part that is neither 1D nor 2D leaves
                    // the property tab empty.
                    if (barcodeLabelParts is Barcode1dLabelParts) {
                        BarcodePropertyEditor(viewModel, barcodeLabelParts)
                    }
                    if (barcodeLabelParts is Barcode2dLabelParts) {
                        // 2D parts use a different editor entry point from 1D parts, namely the
                        // BarcodePropertyMenu.
                        BarcodePropertyMenu(viewModel, barcodeLabelParts)
                    }
                }
                // Position editing works from the view model alone and does not use
                // barcodeLabelParts.
                TabIndex.Position -> positionMenu(viewModel)
                else -> {}
            }
        }
    }
}
