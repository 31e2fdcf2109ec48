/*
 * Builds the scrollable menu for a selected table part, with three sections: buttons to add or
 * remove a row, buttons to add or remove a column, and a line-width slider with a readout. Four
 * boolean flags are worked out from the table's row and column counts, size and last offsets each
 * time the composable runs. Each flag both picks the normal or disabled icon and is handed to that
 * button's tap handler. Taps go to LabelEditViewModel with the same tableLabelParts. The slider
 * writes straight into lineWidth and, when a drag ends, calls changeProperty.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.table

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditormobile.R
import app.ui.drawDivider
import app.ui.MenuRow
import app.text.TextUtils2 as ContextW
import com.epson.labeleditorcore.common.extension.fromType
import app.theme.MenuIconBackground
import app.ui.stepSlider
import ui.clickable.clickableWithEnabled

/**
 * Takes the view model, which carries out the edits, and the table part whose current state
 * decides which buttons are enabled.
 */
@Composable
fun TableLayoutMenu(
    viewModel: LabelEditViewModel,
    tableLabelParts: TableLabelParts
) {
    // The context is read from the composition and used for the localized section titles and for
    // the preference lookup in the line-width section.
    val context = LocalContext.current
    // The scroll state is remembered, so the scroll position survives recomposition while the
    // three sections scroll together.
    val scrollState = rememberScrollState()
    // All four buttons share this 35 by 35 dp size. In the flags below, adding a row needs fewer
    // than 10 rows and height minus the last row offset plus height to be at most 100. For
    // example, height 30 with last offset 20 gives 40, so adding is enabled, while height 60 with
    // offset 10 gives 110, so it is disabled. With no offsets, the last offset counts as 0, so the
    // test becomes twice the height at most 100. Columns use width, colOffsets and a limit of 1000
    // the same way.
    val iconSize = Size(35f, 35f)
    // 行を追加する
    val rowAddState = tableLabelParts.numRows.stateValue < 10 &&
            (tableLabelParts.height.stateValue - (tableLabelParts.rowOffsets.stateValue.lastOrNull() ?: 0f) + tableLabelParts.height.stateValue) <= 100
    // 行を削除する
    val rowDeleteState = tableLabelParts.numRows.stateValue > 1
    // 列を追加する
    val columnAddState = tableLabelParts.numCols.stateValue < 10 &&
            (tableLabelParts.width.stateValue - (tableLabelParts.colOffsets.stateValue.lastOrNull() ?: 0f) + tableLabelParts.width.stateValue) <= 1000
    // 列を削除する
    val columnDeleteState = tableLabelParts.numCols.stateValue > 1

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
    ) {
        MenuRow(
            title = ContextW.getLocalizedString("menu_table_layout_row", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            Row(
                modifier = Modifier.wrapContentSize(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The shape is clipped before the background is drawn, so the background gets the
                // rounded corners.
                Box(
                    modifier = Modifier
                        .size(iconSize.width.dp, iconSize.height.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(MenuIconBackground)
                        .clickableWithEnabled(rowAddState) {
                            // Runs only through the handler gated by rowAddState, the same flag
                            // that picks the icon below.
                            AddRowClick(viewModel, tableLabelParts)()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The drawable follows the flag, so a button that cannot act shows its
                    // disabled icon. The empty contentDescription gives the image no spoken label.
                    Image(
                        painter = painterResource(if (rowAddState) R.drawable.table_rows_add else R.drawable.table_rows_add_disabled),
                        contentDescription = "",
                        modifier = Modifier
                            .matchParentSize()
                            .padding(5.dp)
                    )
                }
                Box(
                    modifier = Modifier
                        .size(iconSize.width.dp, iconSize.height.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(MenuIconBackground)
                        .clickableWithEnabled(rowDeleteState) {
                            // Gated by rowDeleteState, so this is only offered while the table has
                            // more than one row.
                            DeleteRowClick(viewModel, tableLabelParts)()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(if (rowDeleteState) R.drawable.table_rows_delete else R.drawable.table_rows_delete_disabled),
                        contentDescription = "",
                        modifier = Modifier
                            .matchParentSize()
                            .padding(5.dp)
                    )
                }
            }
        }

        // Separates the row section from the column section. Dividers also follow each later
        // section, the last one included.
        drawDivider()

        MenuRow(
            title = ContextW.getLocalizedString("menu_table_layout_column", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            Row(
                modifier = Modifier.wrapContentSize(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Mirrors the row buttons, but uses columnAddState, which is bounded by numCols
                // and by width against the last colOffsets entry.
                Box(
                    modifier = Modifier
                        .size(iconSize.width.dp, iconSize.height.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(MenuIconBackground)
                        .clickableWithEnabled(columnAddState) {
                            AddColClick(viewModel, tableLabelParts)()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(if (columnAddState) R.drawable.table_columns_add else R.drawable.table_columns_add_disabled),
                        contentDescription = "",
                        modifier = Modifier
                            .matchParentSize()
                            .padding(5.dp)
                    )
                }
                Box(
                    modifier = Modifier
                        .size(iconSize.width.dp, iconSize.height.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(MenuIconBackground)
                        .clickableWithEnabled(columnDeleteState) {
                            // Gated by columnDeleteState, so a table with one column offers no
                            // column removal.
                            viewModel.changeProperty {
                                tableLabelParts.deleteCol()
                                viewModel.stretchLabelLength()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(if (columnDeleteState) R.drawable.table_columns_delete else R.drawable.table_columns_delete_disabled),
                        contentDescription = "",
                        modifier = Modifier
                            .matchParentSize()
                            .padding(5.dp)
                    )
                }
            }
        }

        drawDivider()

        MenuRow(
            title = ContextW.getLocalizedString("menu_table_layout_line_width", context),
            modifier = Modifier.padding(vertical = 10.dp)
        ) {
            // The display unit comes from the "Unit" key in this private preferences file.
            val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
            // Falls back to the unit derived from the context, then to the default unit
            val unit = if (!sharedPreferences.contains("Unit")) {
                // With no stored unit, the unit taken from the context is used first, then the
                // default. The !! throws if the default is null.
                SupportedUnit.fromContext(context) ?: SupportedUnit.defaultUnit()!!
            } else {
                // A stored value that fromRawValue cannot match falls through the same chain of
                // context unit and then default unit.
                SupportedUnit.fromRawValue(sharedPreferences.getString("Unit", "")!!)
                    ?: SupportedUnit.fromContext(context)
                    ?: SupportedUnit.defaultUnit()!!
            }

            // The when gives the displayed number a fixed precision per unit.
            val viewValue = when (unit) {
                // lineWidth is held in millimetres, so the mm branch only formats it. For example,
                // 0.5 shows as "0.5". String.format uses the default locale, so the decimal
                // separator can differ.
                SupportedUnit.mm -> String.format("%.1f", tableLabelParts.lineWidth.stateValue)
                // Converted first, then shown to three places. For example, 2.54 mm becomes
                // roughly 0.1 inch and shows as "0.100".
                SupportedUnit.inch -> String.format("%.3f", UnitUtil.MMToIn(tableLabelParts.lineWidth.stateValue.toDouble()))
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 50 dp width keeps the slider from shifting as the digit count changes.
                Text(
                    text = "$viewValue${unit.rawValue}",
                    modifier = Modifier.width(50.dp),
                    textAlign = TextAlign.Center,
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents),
                )
                // The range 0.1 to 5.0 and the step of 0.1 are in millimetres whatever the display
                // unit is. The slider updates lineWidth directly, and onChangeCompleted calls
                // changeProperty once the change is finished. isSliderChanging comes from the
                // view model, which shares the dragging state with it.
                stepSlider(
                    tableLabelParts.lineWidth,
                    0.1f..5.0f,
                    0.1f,
                    onChange = { viewModel.changeProperty() },
                    isSliderChanging = viewModel.isSliderChanging
                )
            }
        }

        // Closes the line-width section with the same separator used between the other sections.
        drawDivider()
    }
}
