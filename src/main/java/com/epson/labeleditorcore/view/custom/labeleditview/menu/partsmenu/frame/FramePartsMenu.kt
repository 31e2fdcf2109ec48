/*
 * Shows the frame parts list below a 50 dp spacer. When the view model has more than one special
 * frame title, a tab row picks which frameDataArray entry feeds the image grid. Otherwise the grid
 * shows the first entry. The chosen tab is kept in remembered state, seeded from
 * viewModel.tabIndex, and every tab change writes both values.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.frame

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import app.ui.TabRow

@Composable
fun drawFramePartsContent(
    viewModel: LabelEditViewModel,
    frameLabelParts: FrameLabelParts
) {
    // remember runs its seed only on first composition, so the view model index read here is the
    // one in effect when this content first appears.
    val tabIdx = remember { mutableStateOf(viewModel.tabIndex) }
    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
        )
        // frameDataArray is indexed by tab position, so it needs one entry per title, and .images
        // of each entry is that tab's frame list.
        if (viewModel.getSpecialFramesTitle().size > 1) {
            Column {
                TabRow(
                    tabNames = viewModel.getSpecialFramesTitle(),
                    enableIndex = Published(tabIdx.value, null, { index, _, _ ->
                        tabIdx.value = index
                        // Saving the index on the view model too means a fresh composition of this
                        // content reopens on the last chosen tab.
                        viewModel.tabIndex = index
                    }, null)
                )
                drawFrameImageList(
                    frameLabelParts,
                    viewModel.frameDataArray.stateValue[tabIdx.value].images
                )
            }
        } else {
            // With one title or none there is no tab row, and entry 0 is always shown, so
            // frameDataArray must hold at least one entry.
            drawFrameImageList(
                frameLabelParts,
                viewModel.frameDataArray.stateValue[0].images
            )
        }
    }
}
