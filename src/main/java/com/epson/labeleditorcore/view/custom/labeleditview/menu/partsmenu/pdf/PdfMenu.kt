/*
 * Builds the PDF part's menu: a tab row with image property and position tabs above a full-width
 * panel for the selected tab. The selected index is kept in local Compose state seeded from the
 * view model, and the tab callback updates both, so a new composition opens on the stored tab.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.pdf

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.image.ImagePropertyMenu
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import app.text.TextUtils2.Companion.getLocalizedString
import app.labeledit.actions.positionMenu
import app.ui.TabRow
import androidx.compose.foundation.layout.padding
import kotlin.collections.listOf

@Composable
fun PdfMenu(viewModel: LabelEditViewModel, pdfLabelParts: PDFLabelParts) {

    val context = LocalContext.current
    // Seeded once from the view model; after that, only the tab callback below changes it.
    var tabIndex: Int by remember { mutableStateOf(viewModel.tabIndex) }
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        TabRow(
            listOf(
                getLocalizedString("menu_image_property_adjustment", context),
                getLocalizedString("menu_position", context)
            ),
            Published(tabIndex,
                null, { n, _, _ ->
                    tabIndex = n
                    // Writing the index back to the view model keeps it after this composable's
                    // remembered state is discarded.
                    viewModel.tabIndex = n
                }, null)
        )
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(Constants.LayoutSizes.zeroGapInset),
                contentAlignment = Alignment.TopCenter) {
            // Matches the index against the rawValue of Property (0) or Position (1); any other
            // index leaves the panel empty.
            when(TabIndex.values().firstOrNull() { it.rawValue == tabIndex }) {
                // ImagePropertyMenu receives the PDF parts directly; no binder is built here,
                // unlike the numbering menu's font tab.
                TabIndex.Property -> ImagePropertyMenu(
                    viewModel,
                    pdfLabelParts
                )
                TabIndex.Position -> {
                    positionMenu(viewModel)
                }
                else -> {}
            }
        }
    }
}
