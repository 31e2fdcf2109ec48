/*
 * Shows each entry of viewModel.dateFormatDataArray as a row in a scrolling list. Each row
 * previews the part's date in that format and shows a check icon when the format equals
 * dateLabelParts.originalFormat. Tapping a row sets originalFormat inside viewModel.changeProperty
 * and also saves the format under "DateFormat" in the "LabelEditorMobilePreference" preferences.
 * On first composition the list scrolls to the row of the current format.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.date

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.ui.CheckCircleIcon
import app.ui.MenuRow
import app.ui.drawDivider
import logging.AppLogger
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.DateUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts
import ui.clickable.clickableWithEnabled

@Composable
fun DateFormatList(
    viewModel: LabelEditViewModel,
    dateLabelParts: DateLabelParts
) {
    val scrollState = rememberLazyListState()
    val paddingSize = 10.dp
    // Scroll to the currently selected format
    LaunchedEffect(Unit) {
        // Takes the first entry whose format equals the current originalFormat and then looks up
        // that entry's position in the array. The Unit key makes the effect run once when the list
        // enters composition, not on every recomposition.
        var defaultItemIndex = viewModel.dateFormatDataArray.indexOf(viewModel.dateFormatDataArray.filter {
            dateLabelParts.originalFormat.value== it.format
        }[0])
        scrollState.scrollToItem(defaultItemIndex)
    }
    val context = LocalContext.current
    val sharedPreferences: SharedPreferences = viewModel.context.getSharedPreferences(
        "LabelEditorMobilePreference",
        Context.MODE_PRIVATE
    )
    // Reads the stored "DateFormat" value, or null when the key is absent, and only writes it to
    // the log.
    with(sharedPreferences.edit()) {
        val formatValue = if (sharedPreferences.contains("DateFormat")) {
            sharedPreferences.getString("DateFormat", "")
        } else {
            null
        }
        AppLogger.out("format:$formatValue")
        this
    }
    LazyColumn(
        state = scrollState,
    ) {
        viewModel.dateFormatDataArray.forEach { dateFormatData ->
            item {
                val modifier = Modifier.clickableWithEnabled(onClick = {
                    viewModel.changeProperty(block = {
                        dateLabelParts.originalFormat.value = dateFormatData.format
                        val editor = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
                        editor.putString("DateFormat", dateFormatData.format)
                        editor.apply()
                    })
                })
                Box(modifier) {
                    val selectDateStrings =DateUtil.formatDateAndTime(dateFormatData.format, dateLabelParts.date.stateValue)
                    // formatDateAndTime returns two strings, which are joined with no separator to
                    // form the row label.
                    val selectDateStrings2Line = selectDateStrings.first + selectDateStrings.second

                    MenuRow(selectDateStrings2Line, modifier = Modifier.padding(
                        0.dp, paddingSize, 0.dp, paddingSize
                    )) {
                        Box {
                            if(dateLabelParts.originalFormat.stateValue == dateFormatData.format){
                                    val iconSize = Constants.Dimens.checkCircleIconSize
                                    CheckCircleIcon(
                                        true,
                                        Modifier.size(iconSize.width.dp, iconSize.height.dp)
                                        )
                            }
                        }
                    }
                }
                // Every row, including the last, is followed by a divider.
                drawDivider()
            }
        }
    }
}
