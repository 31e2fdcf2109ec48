/*
 * Shows the shape menu as a tab row with style and position tabs, with the selected tab's content
 * below it. The selected index is held in a local Compose state that starts from the view model's
 * value. Each tab change writes to both, so the screen recomposes and the view model keeps the
 * choice. The index is matched to a TabIndex entry by rawValue, which picks either the shape style
 * menu or the shared position controls.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import app.text.TextUtils2
import androidx.compose.foundation.layout.padding as applyInsets
import app.labeledit.actions.positionMenu
import app.ui.TabRow

@Composable
fun ShapeTabContent(
    viewModel: LabelEditViewModel,
    shapeLabelParts: ShapeLabelParts
) {

    val context = LocalContext.current
    // remember has no key, so viewModel.tabIndex is read only on first composition; later changes
    // made to it elsewhere do not reach this state.
    val tabIndex = remember { mutableStateOf(viewModel.tabIndex) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        TabRow(
            tabNames = listOf(
                TextUtils2.getLocalizedString("menu_shape_style", context),
                TextUtils2.getLocalizedString("menu_position", context)
            ),
            enableIndex = Published(
                tabIndex.value,
                // Keeps the local tab state and the view model in step with the selected tab
                didSet = { newValue, _, _ ->
                    tabIndex.value = newValue
                    viewModel.tabIndex = newValue
                },
                willSet = null
            )
        )

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .applyInsets(
                    paddingValues = Constants.LayoutSizes.zeroGapInset
                ),
            contentAlignment = Alignment.Center
        ) {

            // A value such as 1 maps to Position; an index with no matching entry gives null and
            // leaves the box empty.
            when (TabIndex.entries.firstOrNull { it.rawValue == tabIndex.value }) {
                TabIndex.Style -> {
                    ShapeStyleMenu(
                        viewModel,
                        shapeLabelParts)
                }

                TabIndex.Position -> {
                    positionMenu(viewModel)
                }

                else -> {}
            }
        }
    }

}
