/*
 * Builds the row lambda for a lazy frame grid, where the lazy list passes the row index. Each row
 * lays out `columns` cells evenly across the full width. Cells that have a frame draw its image
 * and, when tapped, apply that frame to the part. Cells past the end of the list stay blank.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.frame

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.epson.labeleditorcore.usecase.FrameImageData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts

import ui.clickable.clickableNoRipple

// Content of one grid row: shows `columns` frames starting at `index * columns`,
// filling the remaining cells of the last row with empty boxes.
fun frameGridLambda(
    frameList: List<FrameImageData>,
    columns: Int,
    width: Dp,
    height: Dp,
    parts: FrameLabelParts
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    if (frameList.count() - columns * index > 0) {
        // A row is emitted only if it starts before the end of the list. For example, with 10
        // frames and 4 columns, row 3 starts at 12, so nothing is drawn for it.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            for (i in 0..columns - 1) {
                // This is the flat list index of the cell. With 4 columns, cell 1 of row 2 maps to
                // 1 + 4 * 2 = 9.
                val position = i + columns * index
                if (position < frameList.count()) {
                    // Tapping a cell passes its frame to parts.setFrameData.
                    Box(
                        modifier = Modifier.wrapContentSize()
                            .clickableNoRipple { parts.setFrameData(frameList[position]) },
                        contentAlignment = Alignment.TopCenter
                    ) {
                        drawFrameImage(frameList[position], width.value, height.value)
                    }
                } else {
                    // A blank box the size of a frame image keeps the last row's cells aligned
                    // with the full rows. With 10 frames and 4 columns, positions 10 and 11 become
                    // blanks.
                    Box(Modifier.size(width, height))
                }
            }
        }
    }
}
