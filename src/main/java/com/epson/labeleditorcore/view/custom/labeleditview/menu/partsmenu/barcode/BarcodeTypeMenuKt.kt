/*
 * Lists every 2D barcode type as a tappable row in a scrolling column, with a fixed 50dp-high
 * strip above the scroll area. Tapping a row has the view model add a barcode label part of that
 * row's type. It then sets the view model's active-text-field state to true, so the part is added
 * before the flag is raised.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ui.clickable.clickableNoRipple
import app.ui.MenuRow
import app.ui.drawDivider
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LabelPartsType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts

@Composable
fun showBarcodeTypes(viewModel: LabelEditViewModel) {
    // Remembered so the scroll offset survives recomposition; it is attached only to the inner
    // column, so the top strip stays in place while the list scrolls.
    val scrollState = rememberScrollState()
    Column(modifier = Modifier.fillMaxWidth(),verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(modifier = Modifier,verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Box(modifier = Modifier
                .height(50.dp)
                .background(Color.White))

        }
        Column(modifier = Modifier.padding(horizontal = 20.dp).verticalScroll(scrollState),verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Emits one row and one divider per enum constant, in declaration order; a divider
            // follows every row, including the last.
            Barcode2dLabelParts.Barcode2dType.values().forEach {
                Box(contentAlignment = Alignment.Center,modifier = Modifier.clickableNoRipple {
                    // The constant's barcodeType decides which part is added, while its rawValue
                    // serves only as the row's label below.
                    viewModel.addLabelParts(LabelPartsType.Barcode(it.barcodeType))
                    // Set on every tap, even when the same type is picked again.
                    viewModel.isActiveTextField().value = true

                }){
                    // The trailing lambda is empty, so taps are handled only by the enclosing
                    // Box's tappable modifier.
                    MenuRow (it.rawValue, modifier = Modifier.padding(vertical = 10.dp)){}
                }
                drawDivider()
            }
            // Keeps at least 10dp below the last divider so the list does not end flush with the
            // bottom of the scroll area.
            Spacer(modifier = Modifier.heightIn(min = 10.dp))
        }
    }
}
