/*
 * Draws one round handle for every Anchor value around a label part and attaches ResizeDragGesture
 * to each of them. All handles receive the same viewModel and draggedPartsId, so the
 * drag-ownership rules in ResizeDragGesture decide which handle's drag takes effect.
 */
package app.label.gesture

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.Dp

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts

import kotlin.jvm.internal.Ref

import ui.clickable.clickableNoRipple

import java.util.UUID

@Composable
fun AnchorHandleLayout(
    handleSize: Dp,
    parts: LabelParts,
    viewModel: LabelEditViewModel,
    draggedPartsId: Ref.ObjectRef<UUID?>,
    context: Context,
    innerSize: Dp,
    handleColor: Color
) {
    // Its constraints are what each anchor's offset is computed from.
    BoxWithConstraints(
    ) {
        Box(
            modifier = Modifier.wrapContentSize(Alignment.TopStart, unbounded = true), // TopStart: offsets count from the top-left (a guess)
            contentAlignment = Alignment.TopStart
        ) {
            // Every Anchor value gets a handle, so adding a value to Anchor adds a handle here.
            Anchor.values().forEach { anchor ->
                val (x, y) = anchor.offset(this@BoxWithConstraints.constraints.let { IntSize(it.maxWidth, it.maxHeight) })
                // Shifting by half of handleSize centres the handle on the anchor point; for
                // example, a 24 dp handle at anchor (100, 0) gets its top-left corner at (88,
                // -12).
                Box(
                    modifier = Modifier.size(handleSize)
                        .offset(
                            x = x - handleSize / 2,
                            y = y - handleSize / 2
                        )
                        .clip(CircleShape)
                        .background(Color.Blue) // read from the minified name: a guess
                        .clickableNoRipple()
                        .pointerInput(parts) {
                            // Because pointerInput is keyed on parts, this detector restarts
                            // whenever a different part is passed in, so it never resizes a stale
                            // part.
                            ResizeDragGesture(
                                parts, viewModel, draggedPartsId, anchor, context
                            )
                        },
                    contentAlignment = Alignment.Center // the dot centred in the touch area (a guess)
                ) {
                    // The outer box of handleSize receives the touches, while this inner box of
                    // innerSize is the coloured dot.
                    Box(
                        modifier = Modifier.size(innerSize).clip(CircleShape).background(handleColor)
                    )
                }
            }
        }
    }
}
