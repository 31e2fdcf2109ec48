/*
 * Lays out the label canvas centred in the available space. A printable box is sized from the
 * label length (as width) and label width (as height). An editable box inside it is inset by the
 * margins, and the label parts are overlaid from the printable box's top-left corner. Each box
 * reports its geometry from onGloballyPositioned and stores two values in the view model. The
 * local rect is built from the laid-out size converted with toDp, and the global rect is built
 * from the raw size plus root and window offsets. The callbacks run after each layout, so all four
 * stored rects follow changes to label size or margins.
 */
package app.ui.labeleditor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.label.gesture.renderLabelParts
import androidx.compose.ui.layout.positionInRoot as rootOffset
import app.text.pxToDp as toDp
import androidx.compose.ui.layout.positionInWindow as windowOffset
import app.theme.PrintableAreaColor
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

/**
 * The label canvas: the printable area sized to the label, the editable area inside
 * its margins, and the label parts drawn on top. The rectangles of both areas are
 * reported to the view model whenever they are laid out.
 */
@Composable
fun LabelCanvas(viewModel: LabelEditViewModel) {
    // The context is used only by toDp in the positioning callbacks.
    val context = LocalContext.current

    // The outer Box centers the label horizontally and vertically.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Printable area: the full label length and width.
        Box(
            modifier = Modifier
                .size(
                    viewModel.labelLength.getStateValue().dp,
                    viewModel.labelWidth.getStateValue().dp
                )
                .background(PrintableAreaColor)
                .onGloballyPositioned { coordinates ->
                    val offset = Offset(
                        coordinates.size.width.toDp(context),
                        coordinates.size.height.toDp(context)
                    )
                    // The laid-out width and height, converted to dp, are packed into an Offset;
                    // the view model turns that size into the local rect.
                    viewModel.printableLocalRect.setValue(
                        viewModel.createObjectLocalRect(offset)
                    )
                    // The raw pixel size goes in together with the root and window offsets. This
                    // lets the rect place the printable area on screen instead of in its own
                    // coordinate space.
                    viewModel.printableGlobalRect.setValue(
                        viewModel.createObjectGlobalRect(
                            coordinates.size,
                            coordinates.rootOffset(),
                            coordinates.windowOffset()
                        )
                    )
                }
        ) {
            // Editable area: the label minus its horizontal, top and bottom margins.
            Box(
                modifier = Modifier
                    .size(
                        maxOf(
                            viewModel.labelLength.getStateValue() -
                                viewModel.horizontalLabelMargin.getStateValue() * 2,
                            0f
                        ).dp,
                        (viewModel.labelWidth.getStateValue() -
                            viewModel.labelTopMargin.getStateValue() -
                            viewModel.labelBottomMargin.getStateValue()).dp
                    )
                    .offset(
                        viewModel.horizontalLabelMargin.getStateValue().dp,
                        viewModel.labelTopMargin.getStateValue().dp
                    )
                    .background(Color.Gray)
                    .onGloballyPositioned { coordinates ->
                        val offset = Offset(
                            coordinates.size.width.toDp(context),
                            coordinates.size.height.toDp(context)
                        )
                        // The size comes from the modifier above. For example, length 100 with
                        // horizontal margin 10 gives width 80, and width 50 with top margin 4 and
                        // bottom margin 6 gives height 40. Only the width is clamped at zero.
                        // Because offset precedes onGloballyPositioned in the chain, the reported
                        // position already includes the margin shift.
                        viewModel.editableLocalRect.setValue(
                            viewModel.createObjectLocalRect(offset)
                        )
                        // The global rect is built like the printable one, but from the editable
                        // box's size and offsets.
                        viewModel.editableGlobalRect.setValue(
                            viewModel.createObjectGlobalRect(
                                coordinates.size,
                                coordinates.rootOffset(),
                                coordinates.windowOffset()
                            )
                        )
                    }
            )

            // Label parts, drawn from the top-left corner without size limits.
            Box(modifier = Modifier.wrapContentSize(Alignment.TopStart, unbounded = true)) {
                // With unbounded wrapContentSize, the parts are measured without the printable
                // box's size as a limit and are placed from its top-left corner.
                renderLabelParts(viewModel)
            }
        }
    }
}
