/*
 * Draws every label part held by the edit view model as a box that is positioned, mirrored and
 * rotated, and sends touches on it to drag, tap and handle code. renderLabelParts converts each
 * part's millimetre position with the view model's dpi and picks a drawer by the part's concrete
 * type. It then lays a touch layer over the part and, for a single focused part, the handles. All
 * touch paths share tapLockedId, which holds the UUID of the part that owns the current gesture or
 * null when none does; claimOwner sets it and handleTap ignores taps while it is set. handleTap
 * runs the single-tap and double-tap logic through the view model's tapTargetId and a 300 ms
 * timeout, or toggles focus in multi-focus mode.
 */
package app.label.gesture

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp
import app.label.barcode.Barcode1dLabelView
import app.label.barcode.Barcode2dLabelView
import app.label.frame.FrameLabelView
import app.label.image.ImageLabelPartsDraw
import ui.clickable.performOnChange
import app.label.shape.ShapeLabelView
import app.tablelabel.DoubleTapEnabler
import app.tablelabel.TapTargetClearTask
import app.tablelabel.drawTableLabel
import labeleditor.textrender.drawTextLabelParts
import app.theme.FocusPartsColor as FocusColor
import app.theme.LockedPartsColor as LockedColor
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode1dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.Barcode2dLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import java.util.UUID
import kotlin.jvm.internal.Ref

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun renderLabelParts(viewModel: LabelEditViewModel) {
    // --- Context & State ---
    val context = LocalContext.current
    // Main-looper handler passed to handleTap, so the 300 ms tap timeout runs on the UI thread.
    val handler = remember { Handler(Looper.getMainLooper()) }
    val tapTimeoutRunnable = remember(viewModel) { TapTargetClearTask(viewModel) }

    val isMultiFocusMode = viewModel.isMultiFocusMode.getStateValue()
    // One shared holder for this composition, handed to every part's drag, tap and handle code so
    // that only one part at a time owns a gesture.
    val tapLockedId = remember { Ref.ObjectRef<UUID?>() }
    val parts = viewModel.labelPartsArray.getStateValue()

    parts.forEach { curParts ->
        // Prepare variables
        val x = UnitUtil.MMToPixel(
            curParts.x.getStateValue().toFloat(),
            viewModel.dpi.getStateValue().toDouble()
        ).toFloat()
        // Same conversion as x: the millimetre value at the current dpi becomes a pixel count,
        // which the offset below then uses as dp.
        val y = UnitUtil.MMToPixel(
            curParts.y.getStateValue().toFloat(),
            viewModel.dpi.getStateValue().toDouble()
        ).toFloat()
        val isFocus = curParts.isFocus.getStateValue()
        val isLocked = curParts.isLocked.getStateValue()
        // Only tables can report a focused cell; every other part yields false. A table with a
        // focused cell gets no outer border and no handles.
        val isTableFocused =
            (curParts as? TableLabelParts)?.isFocusCell?.getStateValue() ?: false

        // The outer border is only drawn while the parts itself (not a table cell) is focused
        val borderColor = if (isFocus && !isTableFocused) {
            if (isLocked) LockedColor else FocusColor
        } else {
            Color.Transparent
        }
        // Unlike the border, the handle colour ignores focus, because handles are only composed
        // for a focused part.
        val handleColor = if (isLocked) LockedColor else FocusColor

        // Mirroring uses a negative scale factor: -1 flips that axis, 1 leaves it unchanged.
        val scaleX = if (curParts.isMirrorHorizontal.getStateValue()) -1f else 1f
        val scaleY = if (curParts.isMirrorVertical.getStateValue()) -1f else 1f

        // Inverse of the view zoom, so borders and handles keep the same size on screen. For
        // example, scaleValue 2 gives zoomRate 0.5, an inner handle size of 7.5 and an outer size
        // of 13.5. A scaleValue of 0 would make zoomRate infinite.
        val zoomRate = 1f / viewModel.scaleValue.getStateValue().toFloat();
        val handleInnerSize = zoomRate * 15f
        val viewConfiguration = LocalViewConfiguration.current
        val handleSize = zoomRate * 27f
        // Remembered once per call position, so later zoom changes reach it through the
        // onValueChange modifier below instead of building a new configuration.
        val scaledViewConfiguration = remember {
            mutableStateOf(ScaledViewConfiguration(viewConfiguration, zoomRate))
        }

        val rotation = curParts.rotation.getStateValue().toFloat()

        // The unbounded wrapContentSize lets a part extend past its parent. Position reporting
        // comes before scale and rotate, so the reported coordinates are those of the
        // untransformed box, and the rotation is passed separately.
        Box(
            modifier = Modifier
                .performOnChange(zoomRate) { scaledViewConfiguration.value.scale = zoomRate }
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .offset(x.dp, y.dp)
                .onGloballyPositioned { coordinates ->
                    if (curParts.isFocus.value) {
                        // Only a focused part writes labelPartsRect. It reads .value inside the
                        // callback, so it uses the current focus and rotation rather than the
                        // values captured at composition.
                        viewModel.labelPartsRect.value = viewModel.createObjectGlobalRect(
                            coordinates.size,
                            coordinates.positionInRoot(),
                            coordinates.boundsInRoot().topLeft,
                            curParts.rotation.value.toFloat()
                        )
                    }
                }
                .scale(scaleX, scaleY)
                .rotate(rotation)
                .border(zoomRate.dp, borderColor)
        ) {
            // The drawers, touch layer and handles below all read the zoom-scaled view
            // configuration instead of the platform one.
            CompositionLocalProvider(LocalViewConfiguration provides scaledViewConfiguration.value) {
                // Decide LabelParts type
                when (curParts) {
                    is TableLabelParts -> {
                        drawTableLabel(viewModel, curParts)
                    }

                    is TextLabelParts -> {
                        drawTextLabelParts(curParts)
                    }

                    is ShapeLabelParts -> {
                        ShapeLabelView.draw(
                            viewModel,
                            curParts
                        )
                    }

                    is ImageLabelParts -> ImageLabelPartsDraw(
                        curParts
                    )

                    is FrameLabelParts -> FrameLabelView.draw(viewModel, curParts)

                    is Barcode1dLabelParts -> {
                        Barcode1dLabelView.draw(curParts)
                    }

                    is Barcode2dLabelParts -> {
                        Barcode2dLabelView.draw(curParts)
                    }
                }

                // Touch layer for drag and tap (tables handle their own input)
                if (curParts !is TableLabelParts) {
                    // Covers the whole drawn part so that drag and tap hit anywhere on it.
                    // pointerInput is keyed on curParts, so the drag detector restarts when the
                    // part object changes.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .pointerInput(curParts) {
                                PartsDragCoroutine(viewModel, curParts, tapLockedId, context)
                            }
                            .combinedClickable(remember { MutableInteractionSource() }, null, onLongClick = {
                                // A long press starts multi-select with this part added to the
                                // focused ones, as a long press on Home starts selecting labels.
                                viewModel.isMultiFocusMode.value = true
                                viewModel.addFocus(curParts)
                            }) {
                                handleTap(tapLockedId, viewModel, handler, tapTimeoutRunnable, curParts)
                            }
                    ) {}
                }

                // Handles of the single focused parts
                if (isFocus && !isTableFocused && !isMultiFocusMode) {
                    // Composed only for a single focused non-table part; in multi-focus mode no
                    // handles appear.
                    BoxWithConstraints(modifier = Modifier.matchParentSize()) {
                        AnchorHandleLayout(
                            handleSize.dp,
                            curParts,
                            viewModel,
                            tapLockedId,
                            context,
                            handleInnerSize.dp,
                            handleColor
                        )
                    }
                }
            }
        }
    }
}

// Claims the gesture for elId; fails if another id already holds it
fun claimOwner(tapLockedId: Ref.ObjectRef<UUID?>, elId: UUID): Boolean {
    // A repeated claim by the same id returns true, so one part can claim many times during a
    // gesture. For example, a claim by A on an empty holder stores A and returns true, and a later
    // claim by B returns false until the holder is cleared.
    val owner = tapLockedId.element
    if (owner == null) {
        tapLockedId.element = elId
    } else if (owner != elId) {
        return false
    }
    return true
}

fun handleTap(
    tapLockedId: Ref.ObjectRef<UUID?>,
    labelEditViewModel: LabelEditViewModel,
    handler: Handler,
    tapTimeoutRunnable: Runnable,
    curParts: LabelParts
) {
    // A tap arriving while any part owns a gesture, or while a slider is moving, is dropped
    // without changing focus or tapTargetId.
    if (tapLockedId.element != null) return
    if (labelEditViewModel.isSliderChanging.value) return

    // In single-focus mode, a tap on the focused part while a text field is active is ignored here
    // and left to the text input.
    if (!labelEditViewModel.isMultiFocusMode.value) {
        // --- IS NOT MULTI FOCUS MODE ---
        if (!labelEditViewModel.isActiveTextField.value || !curParts.isFocus.value) {

            // --- 1. ロックされている場合 ---
            if (curParts.isLocked.value) {
                // ロック中はフォーカスのみ行う
                focusWithDelay(labelEditViewModel, curParts)
                // A locked part only gains focus: no tapTargetId is set and no timer starts, so it
                // never reaches doubleTapAction.
                return
            }

            // --- 2. ロックされていない場合 ---
            if (labelEditViewModel.tapTargetId == null) {
                // まだ選択されておらず、1回目のタップ
                labelEditViewModel.tapTargetId = curParts.id
                // First tap: record the part as the tap target, focus it, and start the 300 ms
                // timeout. A second tap on the same id counts as a double tap while tapTargetId
                // still holds it.
                focusWithDelay(labelEditViewModel, curParts)

                // 300ms後にタイムアウト処理を実行
                handler.postDelayed(tapTimeoutRunnable, 300)
            } else {
                // 2回目以降のタップ
                if (labelEditViewModel.tapTargetId == curParts.id) {
                    // --- 同じ要素をタップ ---

                    // ダブルタップ権限がなければ何もしない
                    if (!labelEditViewModel.canDoubleTap.value) {
                        // tapTargetId stays set here, so another tap on the same part is again
                        // handled as a second tap.
                        return
                    }

                    // ダブルタップ権限がある場合
                    labelEditViewModel.tapTargetId = null // リセット
                    // タイマーを削除
                    handler.removeCallbacks(tapTimeoutRunnable)
                    // --- 3. ダブルタップ時のアクション ---
                    curParts.doubleTapAction()
                } else {
                    // --- 別の要素をタップ ---
                    labelEditViewModel.tapTargetId = curParts.id
                    // A tap on a different part moves the target to that part and focuses it, so
                    // only two taps on the same id trigger the action.
                    focusWithDelay(labelEditViewModel, curParts)
                    // 300ms後のタイムアウトタイマーを開始
                    handler.removeCallbacks(tapTimeoutRunnable)
                    handler.postDelayed(tapTimeoutRunnable, 300)
                }
            }
        }
    } else {
        // --- IS MULTI FOCUS MODE ---
        if (!curParts.isFocus.value) {
            // In multi-focus mode a tap toggles membership: an unfocused part is added to the
            // focus set.
            labelEditViewModel.addFocus(curParts)
        } else {
            labelEditViewModel.removeFocus(curParts)
            // Checked again after removeFocus because that call can leave multi-focus mode off;
            // only in that case does removeEmptyLabelParts(false) run.
            if (!labelEditViewModel.isMultiFocusMode.value) {
                labelEditViewModel.removeEmptyLabelParts(false)
            }
        }
    }
}

/* ----------------------------------------------------
    Function
---------------------------------------------------- */
/**
 * LabelParts にフォーカスする。テキスト入力中はダブルタップを一時的に無効にする
 */
fun focusWithDelay(labelEditViewModel: LabelEditViewModel, parts: LabelParts) {
    // The 300 ms lock equals the tap window in handleTap, so a tap that moves focus away from text
    // input cannot turn into a double tap.
    if (labelEditViewModel.isActiveTextField.value) {
        labelEditViewModel.canDoubleTap.value = false
        Handler(Looper.getMainLooper()).postDelayed(DoubleTapEnabler(labelEditViewModel), 300)
    }

    // Focus is added in every case, whether the part is locked or a text field is active.
    labelEditViewModel.addFocus(parts)
}
