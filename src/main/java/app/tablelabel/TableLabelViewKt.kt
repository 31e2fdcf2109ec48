/*
 * Renders a table label in Compose and routes its touch input into the view model. drawTableLabel
 * sizes a box from millimetre values converted at the view model's dpi, paints the outer frame and
 * grid lines on a Canvas, places one DrawCellLabel per cell at its offset, and then, on a higher
 * layer, draws four DrawAnchorHandle corners around the focused cell. DrawCellLabel turns raw
 * touches into taps through handleCellTap and focusCell, and hands drags to the drag lambda
 * classes. It shares one drag-target holder with them, so taps are ignored while a drag owns it.
 * Anchor handles feed the resize lambdas, and cells are hidden while the table reports a resize.
 */
package app.tablelabel

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.celltext.CellText
import app.theme.FocusCellBackgroundColor
import app.theme.FocusPartsColor
import app.theme.LockedPartsColor
import app.text.dpToPx
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Draws one cell with an optional focus border, focus background, inversion fill and aligned cell
 * text, and converts touches on it into taps and drags for the whole table.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DrawCellLabel(
    cellLabelParts: TableLabelParts.CellLabelParts,
    tableLabelParts: TableLabelParts,
    viewModel: LabelEditViewModel
){
    val context = LocalContext.current
    // The handler posts on the main looper, so the runnable that clears viewModel.tapTargetId runs
    // on the UI thread; handleCellTap schedules it to close the double-tap window.
    val handler = remember { Handler(Looper.getMainLooper()) }
    val runnable = remember(viewModel) { Runnable { viewModel.tapTargetId = null } }
    // Drag-target holder shared by the drag lambdas and the tap handling below: DragMoveLambda
    // fills it with the table id on the first move, DragEndLambda empties it, and handleCellTap
    // does nothing while it holds a value.
    val ref = remember { Ref.ObjectRef<UUID?>() }

    // Cell size and grid line width are millimetres converted to pixels at the current dpi.
    val cellWidth = UnitUtil.MMToPixel(cellLabelParts.cellWidth.stateValue.toDouble(), viewModel.dpi.stateValue).toFloat()
    val cellHeight = UnitUtil.MMToPixel(cellLabelParts.cellHeight.stateValue.toDouble(), viewModel.dpi.stateValue).toFloat()
    val lineWidth = UnitUtil.MMToPixel(tableLabelParts.lineWidth.stateValue.toDouble(), viewModel.dpi.stateValue).toFloat()
    val showTextFrame = cellLabelParts.isFocus.stateValue
    val isLocked = tableLabelParts.isLocked.stateValue
    val isEdit = cellLabelParts.isEdit.stateValue
    val isEmpty = cellLabelParts.cellText.stateValue.length == 0
    // The border is visible only on a focused cell; a locked table uses the locked colour,
    // otherwise the focus colour.
    val frameColor = if (showTextFrame) {
        if (isLocked) LockedPartsColor else FocusPartsColor
    } else {
        Color.Transparent
    }
    val textAlign = cellLabelParts.textAlign.stateValue
    // Only left and right are mapped explicitly; any other TextAlign value centres the text, and
    // all three keep it vertically centred.
    val contentAlignment = when (textAlign) {
        TextAlign.left -> Alignment.CenterStart
        TextAlign.right -> Alignment.CenterEnd
        else -> Alignment.Center
    }
    // Dividing by the view model's scale makes the border thinner as the scale grows: at scale 2
    // the width is 0.5, at scale 0.5 it is 2.
    val borderWidth = 1f / viewModel.scaleValue.stateValue
    // Records whether this gesture's ACTION_DOWN already ran handleCellTap, so the matching
    // ACTION_UP does not run it again; it is remembered so it survives a recomposition between
    // DOWN and UP.
    val isTapHandled = remember { mutableStateOf(false) }


    Box(
        modifier = Modifier
            .size(cellWidth.dp, cellHeight.dp)
            .border(width = borderWidth.dp, color = frameColor)
            .pointerInput(tableLabelParts) {
                // Keyed on tableLabelParts, so the detector and its lambda instances are rebuilt
                // only when a different table object is passed in.
                detectDragGestures(
                    onDragStart = FocusOnDragStartLambda(viewModel, tableLabelParts),
                    onDragEnd = DragEndLambda(viewModel, tableLabelParts, ref),
                    onDragCancel = DragEndLambda(viewModel, tableLabelParts, ref),
                    onDrag = DragMoveLambda(viewModel, tableLabelParts, ref, context)
                )
            }
            // 未フォーカスならDOWNで、フォーカス済みならUPでタップ処理を行う
            .pointerInteropFilter { event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Every new gesture starts unhandled.
                        isTapHandled.value = false
                        // Example: DOWN on an unfocused table runs handleCellTap, which may focus
                        // it, and sets the flag; the following UP then sees a focused table but
                        // the flag is true, so no second tap is sent.
                        if (!tableLabelParts.isFocus.value) {
                            handleCellTap(ref.element, viewModel, tableLabelParts, handler, runnable, cellLabelParts, cellLabelParts)
                            isTapHandled.value = true
                        }
                    }
                    // A secondary finger lifting also counts as the end of a tap on an already
                    // focused table.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                        if (tableLabelParts.isFocus.value && !isTapHandled.value) {
                            handleCellTap(ref.element, viewModel, tableLabelParts, handler, runnable, cellLabelParts, cellLabelParts)
                        }
                    }
                }
                // Returning true for every action, including ones not matched above, keeps the
                // interop filter receiving the rest of the gesture after DOWN.
                true
            },
        contentAlignment = Alignment.Center
    )
    {
        // フォーカス中のセルの背景
        if(showTextFrame && (!isEmpty || isEdit)) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .padding((lineWidth / 2).dp)
                    .background(FocusCellBackgroundColor),
            )
        }
        // Inverted cells get a black fill over the whole cell, drawn after the focus background so
        // it covers it, and not padded like the other layers.
        if(cellLabelParts.isInvert.stateValue) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black)
            )
        }
        // Text layer, inset by half the line width and placed by the alignment chosen from
        // textAlign.
        Box(
            modifier = Modifier
                .matchParentSize()
                .padding((lineWidth / 2).dp),
            contentAlignment = contentAlignment
        ) {
            // The unbounded wrap lets CellText measure at its natural size even when it is larger
            // than the cell, so long text overflows the cell instead of being squeezed into it.
            Box(
                modifier = Modifier
                    .wrapContentSize(Alignment.CenterStart, unbounded = true)
            ) {
                CellText(cellLabelParts)
            }
        }
    }
}

/**
 * Draws one circular resize handle centred on the given corner offset; touches anywhere in the
 * larger clipped circle drive the resize lambdas for that corner.
 */
@Composable
fun DrawAnchorHandle(
    anchor: Anchor,
    tableLabelParts: TableLabelParts,
    viewModel: LabelEditViewModel,
    offset: Offset
) {
    val context = LocalContext.current
    val handleColor = if (tableLabelParts.isLocked.stateValue) LockedPartsColor else FocusPartsColor
    // Both sizes are divided by the scale like the cell border: at scale 1 the touch circle is 27
    // and the coloured dot 15, at scale 3 they are 9 and 5.
    val scaling = 1f / viewModel.scaleValue.stateValue
    val baseHandleSize = 15f
    val baseSize = 27f
    val scaledHandleSize = scaling * baseHandleSize
    val scaledSize = scaling * baseSize

    // The offset subtracts half the outer size so the circle's centre, not its top-left corner,
    // lands on the corner point.
    Box(
        modifier = Modifier
            .size(scaledSize.dp)
            .offset((offset.x - scaledSize / 2).dp, (offset.y - scaledSize / 2).dp)
            .clip(CircleShape)
            .pointerInput(Unit) {
                // The key is Unit, so this detector and its lambdas are created once and keep the
                // anchor and tableLabelParts from the first composition. There is no onDragStart;
                // ResizeMoveLambda starts the resize on its first move.
                detectDragGestures(
                    onDragEnd = ResizeEndLambda(
                        viewModel,
                        tableLabelParts
                    ),
                    onDragCancel = ResizeEndLambda(
                        viewModel,
                        tableLabelParts
                    ),
                    onDrag = ResizeMoveLambda(
                        viewModel,
                        tableLabelParts,
                        anchor,
                        context
                    ),
                )
            },
        contentAlignment = Alignment.Center
    )
    {
        Box(
            modifier = Modifier
                .size(scaledHandleSize.dp)
                .clip(CircleShape)
                .background(handleColor)
        )
    }

}
/**
 * Lays out a whole table: outer frame and grid lines, every cell at its own offset, and the four
 * corner handles of the focused cell above them.
 */
@Composable
fun drawTableLabel(
    viewModel: LabelEditViewModel,
    tableLabelParts: TableLabelParts
) {
    val context = LocalContext.current

    // While a resize is in progress the cells are skipped, leaving only the grid and the handles.
    val isResize = tableLabelParts.isResize.stateValue
    val width = UnitUtil.MMToPixel(tableLabelParts.width.stateValue.toDouble(), viewModel.dpi.stateValue).toFloat()
    val height = UnitUtil.MMToPixel(tableLabelParts.height.stateValue.toDouble(), viewModel.dpi.stateValue).toFloat()
    val lineWidth = UnitUtil.MMToPixel(tableLabelParts.lineWidth.stateValue.toDouble(), viewModel.dpi.stateValue).toFloat()
    val dpi = viewModel.dpi.stateValue
    val rowOffset = tableLabelParts.rowOffsets.stateValue

    // Row and column offsets are the millimetre positions at which grid lines are drawn, converted
    // to pixels once per composition.
    val pixelRowOffsets = rowOffset.map { offsetInMM ->
        UnitUtil.MMToPixel(offsetInMM.toDouble(), dpi).toFloat()
    }

    val colOffset = tableLabelParts.colOffsets.stateValue

    val pixelColOffsets = colOffset.map { offsetInMM ->
        UnitUtil.MMToPixel(offsetInMM.toDouble(), dpi).toFloat()
    }


    Box(
        modifier = Modifier
            .size(
                width = width.dp,
                height = height.dp
            )

    ) {
        // 表の外枠と罫線
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The outer frame is stroked along the canvas bounds. Each row offset then gives a
            // full-width horizontal line and each column offset a full-height vertical line, all
            // using the table line width passed through dpToPx.
            drawRect(
                color = Color.Black,
                size = size,
                style = Stroke(width = dpToPx(lineWidth, context))
            )
            // map is used only for its drawing side effect; its result list is discarded.
            pixelRowOffsets.map { rowY ->
                drawLine(
                    color = Color.Black,
                    start = Offset(0f, dpToPx(rowY, context)),
                    end = Offset(size.width, dpToPx(rowY, context)),
                    strokeWidth = dpToPx(lineWidth, context)
                )
            }
            pixelColOffsets.map { colX ->
                drawLine(
                    color = Color.Black,
                    start = Offset(dpToPx(colX, context), 0f),
                    end = Offset(dpToPx(colX, context), size.height),
                    strokeWidth = dpToPx(lineWidth, context)
                )
            }
        }
        // まず通常の表示
        tableLabelParts.cellLabelPartsArray.stateValue.map { panParts ->
            panParts.map { cellParts ->
                val parentX = UnitUtil.MMToPixel(cellParts.x.stateValue.toDouble(), dpi).toFloat()
                val parentY = UnitUtil.MMToPixel(cellParts.y.stateValue.toDouble(), dpi).toFloat()
                // Each cell box is offset by the cell's own x and y, so cells are placed
                // independently of the row and column offsets.
                if (!isResize) {
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .offset(parentX.dp, parentY.dp)
                    ) {
                        DrawCellLabel(
                            cellLabelParts = cellParts,
                            tableLabelParts = tableLabelParts,
                            viewModel = viewModel
                        )
                    }
                }
            }
        }
        // 上の層にフォーカスセルの枠を表示
        Box(
            modifier = Modifier
                .wrapContentSize(Alignment.TopStart, unbounded = true)
        ) {
            // This second pass over the same cells sits in a later sibling, so the handles draw
            // above every cell. Only the cell equal to focusCell gets handles, and they stay
            // visible during a resize because isResize is not checked here.
            tableLabelParts.cellLabelPartsArray.stateValue.map { panParts ->
                panParts.map { cellParts ->
                    if(tableLabelParts.focusCell.stateValue == cellParts) {
                        val parentX = UnitUtil.MMToPixel(cellParts.x.stateValue.toDouble(), dpi).toFloat()
                        val parentY = UnitUtil.MMToPixel(cellParts.y.stateValue.toDouble(), dpi).toFloat()
                        // These locals shadow the table's width and height with the focused cell's
                        // size.
                        val width = UnitUtil.MMToPixel(cellParts.cellWidth.stateValue.toDouble(), dpi).toFloat()
                        val height = UnitUtil.MMToPixel(cellParts.cellHeight.stateValue.toDouble(), dpi).toFloat()

                        // Example: a cell at (10, 20) of size 30 by 8 gets handles at (10, 20),
                        // (40, 20), (10, 28) and (40, 28).
                        DrawAnchorHandle(
                            anchor = Anchor.TopLeading,
                            tableLabelParts = tableLabelParts,
                            viewModel = viewModel,
                            offset = Offset(parentX, parentY)
                        )

                        DrawAnchorHandle(
                            anchor = Anchor.TopTrailing,
                            tableLabelParts = tableLabelParts,
                            viewModel = viewModel,
                            offset = Offset(parentX + width, parentY)
                        )

                        DrawAnchorHandle(
                            anchor = Anchor.BottomLeading,
                            tableLabelParts = tableLabelParts,
                            viewModel = viewModel,
                            offset = Offset(parentX, parentY + height)
                        )

                        DrawAnchorHandle(
                            anchor = Anchor.BottomTrailing,
                            tableLabelParts = tableLabelParts,
                            viewModel = viewModel,
                            offset = Offset(parentX + width, parentY + height)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Applies one tap to the table, doing nothing while a drag owns the holder or a slider is
 * changing. In single-focus mode a tap is ignored while a text field is active on focused parts; a
 * locked table just focuses the cell, and an unlocked one uses viewModel.tapTargetId as a
 * double-tap window. In multi-focus mode the tap toggles the table's focus.
 */
private fun handleCellTap(
    ref: UUID?,
    viewModel: LabelEditViewModel,
    tableLabelParts: TableLabelParts,
    handler: Handler,
    runnable: Runnable,
    cellLabelParts: TableLabelParts.CellLabelParts,
    labelParts: LabelParts,
) {
    if (ref == null && !viewModel.isSliderChanging.value) {
        if (!viewModel.isMultiFocusMode.value) {
            if (!(viewModel.isActiveTextField.value && labelParts.isFocus.value)) {
                if (tableLabelParts.isLocked.value) {
                    focusCell(viewModel, tableLabelParts, cellLabelParts)
                } else {
                    // A second tap on the same parts while tapTargetId still holds its id runs
                    // doubleTapAction. If focusCell has just turned double taps off, the tap is
                    // dropped entirely.
                    viewModel.tapTargetId?.let {
                        if (it == labelParts.id) {
                            if (viewModel.canDoubleTap.value) {
                                viewModel.tapTargetId = null
                                labelParts.doubleTapAction()
                                handler.removeCallbacks(runnable)
                            } else {
                                return
                            }
                        } else {
                            // A tap on other parts makes them the new target and focuses the
                            // tapped cell.
                            viewModel.tapTargetId = labelParts.id
                            focusCell(viewModel, tableLabelParts, cellLabelParts)
                            handler.removeCallbacks(runnable)
                            handler.postDelayed(runnable, 300)
                        }
                    } ?: run {
                        // First tap: remember this parts' id, focus the cell and schedule the
                        // runnable to clear the id after 300 ms; a second tap before then reaches
                        // the branch above.
                        viewModel.tapTargetId = labelParts.id
                        focusCell(viewModel, tableLabelParts, cellLabelParts)
                        handler.postDelayed(runnable, 300)
                    }
                }
            }
        } else {
            // Multi-focus mode toggles: an unfocused table is added and a focused one is removed.
            if (!tableLabelParts.isFocus.value) {
                viewModel.addFocus(tableLabelParts)
            } else {
                viewModel.removeFocus(tableLabelParts)
                // The mode is read again after removeFocus, and empty parts are removed only if it
                // reports single-focus mode by then.
                if (!viewModel.isMultiFocusMode.value) {
                    viewModel.removeEmptyLabelParts(false)
                }
            }
        }
    }
}

/**
 * Focuses a cell inside the table. When a text field is active, double taps are first disabled for
 * 300 ms, so a quick second tap on the same parts is dropped by handleCellTap instead of running
 * doubleTapAction.
 */
private fun focusCell(
    viewModel: LabelEditViewModel,
    tableLabelParts: TableLabelParts,
    cellLabelParts: TableLabelParts.CellLabelParts
) {
    if (viewModel.isActiveTextField.value) {
        viewModel.canDoubleTap.value = false
        Handler(Looper.getMainLooper()).postDelayed({
            viewModel.canDoubleTap.value = true
        }, 300)
    }
    tableLabelParts.addFocusCell(cellLabelParts)
}
