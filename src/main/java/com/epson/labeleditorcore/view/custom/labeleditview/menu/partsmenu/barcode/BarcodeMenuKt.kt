/*
 * Draws a menu listing every 1D barcode type and adds a barcode part of the chosen type when a row
 * is tapped. A fixed 50dp header box sits above a horizontally padded, vertically scrolling column
 * of rows. Each tap first asks the view model to add the part and then sets isActiveTextField to
 * true.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.barcode

import androidx.compose.foundation.background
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
import androidx.compose.ui.unit.dp

import ui.clickable.clickableNoRipple
import app.ui.MenuRow
import app.ui.drawDivider

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LabelPartsType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts

@Composable
public fun BarcodeMenuContent(
    viewModel: LabelEditViewModel
) {
    // The scroll state is remembered across recompositions, so the list keeps its offset while the
    // menu stays on screen.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .height(50.dp)
                    .background(androidx.compose.ui.graphics.Color.White)
            )
        }
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .verticalScroll(scrollState),
        ) {
            // One row is made per enum constant, in declaration order, so a new Barcode1dType
            // constant shows up here without other changes.
            for (barcodeType in Barcode1dLabelParts.Barcode1dType.values()) {
                Box(
                    modifier = Modifier
                        .clickableNoRipple {
                            // This passes the constant's barcodeType field, not the constant
                            // itself, into LabelPartsType.Barcode.
                            viewModel.addLabelParts(LabelPartsType.Barcode(barcodeType.barcodeType))
                            // This runs only after addLabelParts has returned.
                            viewModel.isActiveTextField.value = true
                        },
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // The label is the constant's rawValue, and the trailing content lambda is
                    // empty.
                    MenuRow(
                        title = barcodeType.rawValue,
                        modifier = Modifier
                            .padding(
                                vertical = 10.dp
                            ),
                    ) {}
                }
                drawDivider()
            }
            // This keeps at least 10dp below the last divider at the end of the scroll.
            Spacer(
                modifier = Modifier
                    .heightIn(
                        min = 10.dp
                    )
            )
        }
    }
}
