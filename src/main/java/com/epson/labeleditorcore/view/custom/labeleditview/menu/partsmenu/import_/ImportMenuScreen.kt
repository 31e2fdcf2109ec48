/*
 * Builds the import menu panel, with a title, the import grid and a file-select row stacked in a
 * column and a CSV icon layered at the top-left. The grid shows the loaded columnData through
 * FixedImportTable, or an empty preview when there is none. State flows only through the view
 * model: the file-select row resets importSelectColumn to 0 and raises isImportSelect, while the
 * icon, switched on only while importSelectColumn is non-zero, clears both barcode-type flags and
 * raises isImportTypeSelect.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.fromType
import ui.clickable.clickableNoRipple
import ui.clickable.clickableWithEnabled
import app.text.TextUtils2
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditormobile.R

@Composable
fun ImportMenuScreen(viewModel: LabelEditViewModel) {
    val context = LocalContext.current
    // Box stacks its children, so the Image declared after the Column draws over the column's
    // top-left area.
    Box(modifier = Modifier.fillMaxHeight()) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 0.dp)
        ) {
            Text(
                text = TextUtils2.getLocalizedString("menu_import_frame", context),
                modifier = Modifier.padding(10.dp),
                style = TextStyle.fromType(TextStyleType.ModalTitle)
            )
            Spacer(modifier = Modifier.height(10.dp))

            val columnData = viewModel.columnData.getStateValue()
            if (columnData != null) {
                // weight(1f) lets the grid take whatever height the title, spacers and select row
                // leave over.
                FixedImportTable(
                    viewModel = viewModel,
                    isHeader = columnData.isHeader,
                    values = columnData.rows,
                    modifier = Modifier.weight(1f).fillMaxWidth()
                )
            } else {
                ImportTablePreview(viewModel, Modifier.weight(1f).fillMaxWidth())
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = TextUtils2.getLocalizedString("menu_import_file_select", context),
                    modifier = Modifier.padding(10.dp).clickableNoRipple {
                        // Resetting to 0 also switches the icon below to its disabled drawable and
                        // passes false to its tappable until a column is chosen again.
                        viewModel.importSelectColumn.value = 0
                        viewModel.isImportSelect.value = true
                    },
                    style = TextStyle.fromType(TextStyleType.MenuRowItemName)
                )
            }
        }
        Image(
            painter = painterResource(
                if (viewModel.importSelectColumn.getStateValue() == 0) {
                    R.drawable.object_csv_disabled
                } else {
                    R.drawable.object_csv
                }
            ),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 15.dp, top = 15.dp)
                .size(30.dp)
                .clickableWithEnabled(viewModel.importSelectColumn.getStateValue() != 0) {
                    // Both barcode-type flags are cleared first, so neither is still set when
                    // isImportTypeSelect turns true.
                    viewModel.isImportSelectBarcode1DType.value = false
                    viewModel.isImportSelectBarcode2DType.value = false
                    viewModel.isImportTypeSelect.value = true
                },
            contentScale = ContentScale.FillHeight
        )
    }
}
