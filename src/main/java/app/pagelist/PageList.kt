/*
 * Lays out page thumbnails two per row, reading the page count and current page index from the
 * view model. Every index gets a BoxWithConstraints, but odd indices are zero height and draw
 * nothing, so rows come only from even indices. Each row measures its padded size in dp and hands
 * it to PageThumbnail, which sizes each card from half the width.
 */
package app.pagelist

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

@Composable
fun PageList(viewModel: LabelEditViewModel, isNavigationActive: Published<Boolean>) {
    for (first in 0 until viewModel.pages.stateValue) {
        // Even-indexed pages lay out a row holding themselves and the following page.
        BoxWithConstraints(
            modifier = Modifier
                .height(if (first % 2 == 0) 160.dp else 0.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // The constraints already exclude the padding, so a row 360dp wide and 160dp high
            // yields a Size of 328 by 144.
            val size = Size(
                with(LocalDensity.current) { constraints.maxWidth.toDp() }.value,
                with(LocalDensity.current) { constraints.maxHeight.toDp() }.value
            )
            if (first % 2 == 0) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    PageThumbnail(viewModel, viewModel.nowPageIndex.stateValue, first, size, isNavigationActive)
                    Spacer(modifier = Modifier.weight(1.0f, true))
                    val last = first + 1
                    // With an odd page count the final row holds only one thumbnail.
                    if (last < viewModel.pages.stateValue) {
                        PageThumbnail(viewModel, viewModel.nowPageIndex.stateValue, last, size, isNavigationActive)
                    }
                }
            }
        }
    }
}
