/*
 * Builds the label editor's position menu, which moves, aligns, rotates, reorders and mirrors the
 * parts held in the view model's focusParts list. Holding an arrow button starts a java.util.Timer
 * that nudges every focused part by 0.1 each 100 ms, shortened so the group stops at a part's
 * limit. When the pointer lifts, the surrounding column scrolls or the lifecycle observer acts,
 * stopRepeat cancels that timer and calls changeProperty once. The timer and the pressing pointer
 * id live in remembered MutableState shared by the button, stopRepeat and PressTimerStopObserver.
 * Alignment and mirroring wrap their edits in changeProperty's block; slider edits call
 * changeProperty when the drag ends.
 */
package app.labeledit.actions

import android.view.MotionEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditormobile.R
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import app.text.toDecimalString
import com.epson.labeleditorcore.common.extension.fromType
import app.theme.ButtonBackground
import app.theme.ButtonBackgroundSelected
import app.theme.PressedOverlay
import app.ui.drawDivider
import app.ui.MenuRow
import app.ui.stepSlider
import ui.clickable.clickableNoRipple
import ui.clickable.clickableWithEnabled
import java.util.Timer
import java.util.TimerTask

/**
 * Button that calls [onRepeat] right away and then every 100 ms while the pointer that
 * pressed it stays down. Scrolling the surrounding menu stops the repeat.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun repeatingIconButton(
    icon: Painter,
    onRepeat: () -> Unit,
    isScrolling: Boolean,
    viewModel: LabelEditViewModel,
) {
    // Holds the running Timer, or null when idle. A non-null value is also what dims the button
    // and shows the pressed overlay.
    val timerState = remember { mutableStateOf<Timer?>(null) }
    // Id of the pointer that started the repeat. While it is non-null, further pointers neither
    // start a second timer nor stop the first.
    val pointerIdState = remember { mutableStateOf<Int?>(null) }
    // This runs during composition on every recomposition while the menu scrolls. It is harmless
    // to repeat, because stopRepeat only commits when a timer is still set and leaves both states
    // null.
    if (isScrolling) {
        stopRepeat(timerState, pointerIdState, viewModel)
    }
    // Receives the same two states and view model as this button, so it can reach the running
    // repeat. It is keyed on viewModel, so a new view model builds a new observer.
    val observer = remember(viewModel) { PressTimerStopObserver(timerState, pointerIdState, viewModel) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The observer stays attached only while this button is composed or until the lifecycle owner
    // changes. It is removed on dispose so it does not outlive the button.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    Box(
        modifier = Modifier
            .size(Constants.Sizes.repeatButton.width, Constants.Sizes.repeatButton.height)
            .pointerInteropFilter { event ->
                when (event.action) {
                    // The first finger arrives as ACTION_DOWN and later fingers arrive as
                    // pointer-down actions. The id is read at actionIndex so the pointer that
                    // caused this event is the one recorded.
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_POINTER_DOWN,
                    MotionEvent.ACTION_POINTER_2_DOWN -> {
                        // Only the first pointer starts the repeat
                        if (pointerIdState.value == null) {
                            // Recording the id before scheduling means that a second finger
                            // landing while this one is down sees a non-null id and is ignored.
                            pointerIdState.value = event.getPointerId(event.actionIndex)
                            // A new Timer is made for each press because a cancelled
                            // java.util.Timer cannot schedule again.
                            timerState.value = Timer()
                            // A zero delay makes the first step happen at once, and the 100 ms
                            // period repeats it. The tasks run on the Timer's own thread, not the
                            // UI thread, so onRepeat is called from that thread.
                            timerState.value?.schedule(object : TimerTask() {
                                override fun run() {
                                    synchronized(timerState) {
                                        if (timerState.value != null) onRepeat()
                                    }
                                }
                            }, 0L, 100L)
                        }
                    }
                    // Up, cancel and pointer-up all end the gesture for some pointer. A cancel,
                    // such as a parent taking the gesture, also stops the repeat when the ids
                    // match.
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_POINTER_UP,
                    MotionEvent.ACTION_POINTER_2_UP -> {
                        // Only releasing the pointer that started the repeat stops it
                        pointerIdState.value?.let { pointerId ->
                            if (pointerId == event.getPointerId(event.actionIndex)) {
                                // If a different finger lifts, its id does not match and the
                                // repeat keeps running. The repeat only ends when the finger that
                                // started it lifts.
                                stopRepeat(timerState, pointerIdState, viewModel)
                            }
                        }
                    }
                }
                // Every event is reported as consumed, including moves. This keeps the rest of the
                // gesture routed to this button so the matching up event arrives here.
                true
            }
            .alpha(if (timerState.value == null) 1.0f else 0.3f)
            .background(ButtonBackground, RoundedCornerShape(5.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The image is drawn with alpha 1.0 when idle and 0.3 while a timer runs, because the
        // alpha modifier above wraps the whole content.
        Image(
            painter = icon,
            contentDescription = "",
            modifier = Modifier.padding(5.dp),
        )
        // This overlay fills the button and is fully transparent when idle. While repeating it
        // turns opaque at 0.7 to show the pressed state.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(PressedOverlay.copy(alpha = if (timerState.value != null) 0.7f else 0.0f)),
        )
    }
}

/** Cancels a running repeat, commits the change and forgets the pointer that started it. */
fun stopRepeat(
    timerState: MutableState<Timer?>,
    pointerIdState: MutableState<Int?>,
    viewModel: LabelEditViewModel,
) {
    // changeProperty is called only if a timer was running. This gives exactly one commit per
    // press no matter how many 0.1 steps ran, and none when called while idle, such as on each
    // scrolling recomposition.
    synchronized(timerState) {
        timerState.value?.let {
            // Cancel comes before the commit, and both run under the lock each step takes, so
            // the value committed includes every step and no step runs after it.
            it.cancel()
            viewModel.changeProperty()
        }
        // Both states are cleared even when no timer existed. This lets the next ACTION_DOWN start a
        // fresh repeat.
        timerState.value = null
        pointerIdState.value = null
    }
}

/** Position menu: move pad, alignment, rotation, layer order and mirroring of the focused parts. */
@Composable
fun positionMenu(viewModel: LabelEditViewModel) {
    // The context is used only to look up the localized section titles.
    val context = LocalContext.current
    // The move pad reads this scroll state's isScrollInProgress. Any scroll of this column stops a
    // held arrow.
    val scrollState = rememberScrollState()
    Column(modifier = Modifier.verticalScroll(scrollState)) {
        Row(
            modifier = Modifier
                .padding(vertical = 10.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Move pad: each step is 0.1, clamped so no focused part passes its limit
            Column(
                modifier = Modifier.size(Constants.Sizes.movePad.width, Constants.Sizes.movePad.height),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Up arrow: y falls by 0.1 per step. For example, a part at y 0.05 with topLimit 0
                // gives 0.05 - 0.1 = -0.05, which is below 0, so delta becomes 0 - 0.05 = -0.05
                // and every focused part moves up by only 0.05.
                repeatingIconButton(
                    painterResource(R.drawable.position_up),
                    onRepeat = {
                        viewModel.focusParts?.let { focusParts ->
                            var delta: Float? = null
                            // delta stays null unless some part would pass its limit. If several
                            // would pass, the part nearest its limit sets delta, and all
                            // parts then share that one offset.
                            focusParts.forEach { parts ->
                                val topLimit = parts.topLimit
                                if (parts.y.value + -0.1f < topLimit) {
                                    delta = maxOf(delta ?: -0.1f, topLimit - parts.y.value)
                                }
                            }
                            // All focused parts get the same offset, so their relative layout is
                            // kept. Once a part sits exactly on its limit, delta is 0 and the
                            // group stops moving while the button stays held.
                            focusParts.forEach { parts ->
                                val y = parts.y
                                y.value = y.value + (delta ?: -0.1f)
                            }
                            // This is called after every step, including zero-length ones, so the
                            // label length follows the parts as they move.
                            viewModel.stretchLabelLength()
                        }
                    },
                    isScrolling = scrollState.isScrollInProgress,
                    viewModel = viewModel,
                )
                // The weighted spacers push the up arrow to the top of the pad, the left and right
                // row to the middle and the down arrow to the bottom.
                Spacer(Modifier.weight(1.0f))
                Row {
                    // Left arrow: the same clamp as the up arrow, applied to x and leftLimit. For
                    // example, x 0.03 with leftLimit 0 gives delta -0.03.
                    repeatingIconButton(
                        painterResource(R.drawable.position_left),
                        onRepeat = {
                            viewModel.focusParts?.let { focusParts ->
                                var delta: Float? = null
                                focusParts.forEach { parts ->
                                    val leftLimit = parts.leftLimit
                                    if (parts.x.value + -0.1f < leftLimit) {
                                        delta = maxOf(delta ?: -0.1f, leftLimit - parts.x.value)
                                    }
                                }
                                focusParts.forEach { parts ->
                                    val x = parts.x
                                    x.value = x.value + (delta ?: -0.1f)
                                }
                                viewModel.stretchLabelLength()
                            }
                        },
                        isScrolling = scrollState.isScrollInProgress,
                        viewModel = viewModel,
                    )
                    Spacer(Modifier.weight(1.0f))
                    // Right arrow: the step is +0.1 and the clamp uses rightLimit with a
                    // greater-than test. For example, x 9.95 with rightLimit 10 gives delta 0.05.
                    repeatingIconButton(
                        painterResource(R.drawable.position_right),
                        onRepeat = {
                            viewModel.focusParts?.let { focusParts ->
                                var delta: Float? = null
                                focusParts.forEach { parts ->
                                    val rightLimit = parts.rightLimit
                                    if (parts.x.value + 0.1f > rightLimit) {
                                        delta = minOf(delta ?: 0.1f, rightLimit - parts.x.value)
                                    }
                                }
                                focusParts.forEach { parts ->
                                    val x = parts.x
                                    x.value = x.value + (delta ?: 0.1f)
                                }
                                viewModel.stretchLabelLength()
                            }
                        },
                        isScrolling = scrollState.isScrollInProgress,
                        viewModel = viewModel,
                    )
                }
                Spacer(Modifier.weight(1.0f))
                // Down arrow: this mirrors the up arrow on y, with a +0.1 step clamped by
                // bottomLimit. For example, y 4.98 with bottomLimit 5 gives delta 0.02.
                repeatingIconButton(
                    painterResource(R.drawable.position_bottom),
                    onRepeat = {
                        viewModel.focusParts?.let { focusParts ->
                            var delta: Float? = null
                            focusParts.forEach { parts ->
                                val bottomLimit = parts.bottomLimit
                                if (parts.y.value + 0.1f > bottomLimit) {
                                    delta = minOf(delta ?: 0.1f, bottomLimit - parts.y.value)
                                }
                            }
                            focusParts.forEach { parts ->
                                val y = parts.y
                                y.value = y.value + (delta ?: 0.1f)
                            }
                            viewModel.stretchLabelLength()
                        }
                    },
                    isScrolling = scrollState.isScrollInProgress,
                    viewModel = viewModel,
                )
            }
            // Alignment buttons
            Column(verticalArrangement = Arrangement.spacedBy(30.dp)) {
                // The horizontal alignment row. Each button moves every focused part to the left
                // margin, the middle of the tape length or the right margin.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .size(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                            .clickableNoRipple {
                                // With no focused parts the tap does nothing. Otherwise the edit
                                // and the label stretch both run inside changeProperty's block.
                                viewModel.focusParts?.let { focusParts ->
                                    viewModel.changeProperty(AlignToLeftMargin(focusParts, viewModel))
                                }
                            }
                            .background(ButtonBackground, RoundedCornerShape(5.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.position_horizontal_left),
                            contentDescription = "",
                            modifier = Modifier.padding(5.dp),
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                            .clickableNoRipple {
                                viewModel.focusParts?.let { focusParts ->
                                    viewModel.changeProperty(CenterHorizontally(focusParts, viewModel))
                                }
                            }
                            .background(ButtonBackground, RoundedCornerShape(5.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.position_horizontal_center),
                            contentDescription = "",
                            modifier = Modifier.padding(5.dp),
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                            .clickableNoRipple {
                                viewModel.focusParts?.let { focusParts ->
                                    viewModel.changeProperty(AlignToRightMargin(focusParts, viewModel))
                                }
                            }
                            .background(ButtonBackground, RoundedCornerShape(5.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.position_horizontal_right),
                            contentDescription = "",
                            modifier = Modifier.padding(5.dp),
                        )
                    }
                }
                // The vertical alignment row. It works like the horizontal row but on y with
                // the top and bottom margins.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .size(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                            .clickableNoRipple {
                                viewModel.focusParts?.let { focusParts ->
                                    // Top alignment puts each part's top edge on the top margin.
                                    viewModel.changeProperty(AlignToTopMargin(viewModel, focusParts))
                                }
                            }
                            .background(ButtonBackground, RoundedCornerShape(5.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.position_vertical_top),
                            contentDescription = "",
                            modifier = Modifier.padding(5.dp),
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                            .clickableNoRipple {
                                viewModel.focusParts?.let { focusParts ->
                                    // Vertical centre: midway between the top and bottom margins.
                                    viewModel.changeProperty(CenterVertically(focusParts, viewModel))
                                }
                            }
                            .background(ButtonBackground, RoundedCornerShape(5.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.position_vertical_center),
                            contentDescription = "",
                            modifier = Modifier.padding(5.dp),
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                            .clickableNoRipple {
                                viewModel.focusParts?.let { focusParts ->
                                    // Bottom alignment puts each part's bottom edge on the bottom
                                    // margin.
                                    viewModel.changeProperty(AlignToBottomMargin(viewModel, focusParts))
                                }
                            }
                            .background(ButtonBackground, RoundedCornerShape(5.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.position_vertical_bottom),
                            contentDescription = "",
                            modifier = Modifier.padding(5.dp),
                        )
                    }
                }
            }
        }
        // The rotation section has two forms. A single selection edits that part's own rotation;
        // multi-focus mode edits the shared multiRotation value in the view model.
        drawDivider()
        // Rotation
        if (!viewModel.isMultiFocusMode.stateValue) {
            val focusParts = viewModel.focusParts
            if (focusParts != null) {
                // The first entry is indexed directly, so this branch needs a non-empty focusParts
                // list.
                val parts = focusParts[0]
                MenuRow(
                    localizedString("menu_position_rotate", context),
                    modifier = Modifier.padding(vertical = 10.dp),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The angle is shown with no decimals, from the part's observed rotation
                        // state, so it redraws as the slider moves.
                        Text(
                            parts.rotation.stateValue.toDecimalString(0),
                            modifier = Modifier.width(50.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle.fromType(TextStyleType.MenuRowItemContents),
                        )
                        // The slider writes the part's rotation across 0 to 360 while dragging.
                        // changeProperty runs once when the drag ends, so a whole drag is
                        // committed as one change.
                        stepSlider(
                            parts.rotation,
                            0.0f..360.0f,
                            onChange = { viewModel.changeProperty() },
                            isSliderChanging = viewModel.isSliderChanging,
                        )
                    }
                }
            }
        } else {
            // Multi-focus mode: there is no per-part angle here; the view model's multiRotation is
            // the only value shown and edited.
            MenuRow(
                localizedString("menu_position_rotate", context),
                modifier = Modifier.padding(vertical = 10.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        viewModel.multiRotation.stateValue.toDecimalString(0),
                        modifier = Modifier.width(50.dp),
                        textAlign = TextAlign.Center,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemContents),
                    )
                    // A Published wrapper is built on each composition from multiRotation's
                    // current value. Its didSet writes back into multiRotation, so committing
                    // comes only from onValueChangeFinished.
                    stepSlider(
                        Published(
                            viewModel.multiRotation.stateValue,
                            didSet = { rotation, _, _ -> viewModel.multiRotation.value = rotation },
                        ),
                        0.0f..360.0f,
                        onChange = { viewModel.changeProperty() },
                        isSliderChanging = viewModel.isSliderChanging,
                    )
                }
            }
        }
        // The layer-order section below appears only for a single selection, and its closing
        // divider sits inside that branch, so in multi-focus mode rotation flows straight into
        // mirroring after one divider.
        drawDivider()
        // Layer order, single selection only
        if (!viewModel.isMultiFocusMode.stateValue) {
            // Read as state, so the buttons are enabled anew after each reorder.
            val focusParts = viewModel.labelPartsArray.stateValue.filter { it.isFocus.value }.ifEmpty { null }
            if (focusParts != null) {
                // As with rotation, the first focused part is the one reordered, so the list must
                // not be empty.
                val parts = focusParts[0]
                MenuRow(
                    localizedString("menu_position_front_back", context),
                    modifier = Modifier.padding(vertical = 10.dp),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(20.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Bring to front. The first icon shows while isEnableMoveToFront is true;
                        // otherwise the second icon shows and taps are ignored.
                        toggleIconButton(
                            painterResource(R.drawable.position_place_front),
                            painterResource(R.drawable.position_place_front_select),
                            viewModel.isEnableMoveToFront(parts),
                        ) { MoveToFrontChange(viewModel, parts)() }
                        // Move forward one step. Its enabled state reuses the isEnableMoveToFront
                        // check.
                        toggleIconButton(
                            painterResource(R.drawable.position_place_forward),
                            painterResource(R.drawable.position_place_forward_select),
                            viewModel.isEnableMoveToFront(parts),
                        ) { viewModel.changeProperty { viewModel.moveLabelPartsToFront(parts) } }
                        // Move back one step. Its enabled state comes from isEnableMoveToBack.
                        toggleIconButton(
                            painterResource(R.drawable.position_place_back),
                            painterResource(R.drawable.position_place_back_select),
                            viewModel.isEnableMoveToBack(parts),
                        ) { viewModel.changeProperty { viewModel.moveLabelPartsToBack(parts) } }
                        // Send to back. It shares the isEnableMoveToBack check with the button
                        // before it.
                        toggleIconButton(
                            painterResource(R.drawable.position_place_rear),
                            painterResource(R.drawable.position_place_rear_select),
                            viewModel.isEnableMoveToBack(parts),
                        ) { viewModel.changeProperty { viewModel.moveLabelPartsToBackMost(parts) } }
                    }
                }
            }
            // This divider belongs to the single-selection branch, so it is skipped together with
            // the layer-order section.
            drawDivider()
        }
        // Mirroring
        if (!viewModel.isMultiFocusMode.stateValue) {
            val focusParts = viewModel.focusParts
            if (focusParts != null) {
                // Mirroring for a single selection flips the first focused part and shows its
                // current state. The selected background and the on icon appear while a flag is
                // true.
                val parts = focusParts[0]
                MenuRow(
                    localizedString("menu_position_mirror", context),
                    modifier = Modifier.padding(vertical = 10.dp),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(20.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // requiredSize fixes the button at menuButton size even if the row's
                        // constraints would shrink it.
                        Box(
                            modifier = Modifier
                                .requiredSize(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                                .clickableNoRipple {
                                    // The flip happens inside changeProperty's block, and the
                                    // background and icon redraw from the observed stateValue.
                                    viewModel.changeProperty {
                                        parts.isMirrorHorizontal.value = !parts.isMirrorHorizontal.value
                                    }
                                }
                                .background(
                                    if (parts.isMirrorHorizontal.stateValue) ButtonBackgroundSelected else ButtonBackground,
                                    RoundedCornerShape(5.dp),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Image(
                                painter = painterResource(
                                    if (parts.isMirrorHorizontal.stateValue) R.drawable.position_horizontal_inverted_on
                                    else R.drawable.position_horizontal_inverted_off
                                ),
                                contentDescription = "",
                                modifier = Modifier.padding(5.dp),
                            )
                        }
                        // Vertical mirroring uses the same pattern on isMirrorVertical.
                        Box(
                            modifier = Modifier
                                .requiredSize(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                                .clickableNoRipple {
                                    viewModel.changeProperty {
                                        parts.isMirrorVertical.value = !parts.isMirrorVertical.value
                                    }
                                }
                                .background(
                                    if (parts.isMirrorVertical.stateValue) ButtonBackgroundSelected else ButtonBackground,
                                    RoundedCornerShape(5.dp),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Image(
                                painter = painterResource(
                                    if (parts.isMirrorVertical.stateValue) R.drawable.position_vertical_inverted_on
                                    else R.drawable.position_vertical_inverted_off
                                ),
                                contentDescription = "",
                                modifier = Modifier.padding(5.dp),
                            )
                        }
                    }
                }
            }
        } else {
            // Multi-focus mirroring shows no on or off state because the parts may differ; the
            // buttons always use the plain background and the off icons.
            MenuRow(
                localizedString("menu_position_mirror", context),
                modifier = Modifier.padding(vertical = 10.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .requiredSize(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                            .clickableNoRipple {
                                // Each part is inverted on its own rather than set to a common
                                // value. For example, parts that are on, off and off become off,
                                // on and on.
                                viewModel.changeProperty {
                                    viewModel.focusParts?.forEach {
                                        it.isMirrorHorizontal.value = !it.isMirrorHorizontal.value
                                    }
                                }
                            }
                            .background(ButtonBackground, RoundedCornerShape(5.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The off icon is fixed here, matching the state-less background above.
                        Image(
                            painter = painterResource(R.drawable.position_horizontal_inverted_off),
                            contentDescription = "",
                            modifier = Modifier.padding(5.dp),
                        )
                    }
                    // Vertical mirroring in multi-focus mode inverts isMirrorVertical on each
                    // focused part in the same way.
                    Box(
                        modifier = Modifier
                            .requiredSize(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
                            .clickableNoRipple {
                                viewModel.changeProperty {
                                    viewModel.focusParts?.forEach {
                                        it.isMirrorVertical.value = !it.isMirrorVertical.value
                                    }
                                }
                            }
                            .background(ButtonBackground, RoundedCornerShape(5.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.position_vertical_inverted_off),
                            contentDescription = "",
                            modifier = Modifier.padding(5.dp),
                        )
                    }
                }
            }
        }
    }
}

/** Icon button that shows [disabledIcon] and ignores clicks while not [enabled]. */
@Composable
fun toggleIconButton(enabledIcon: Painter, disabledIcon: Painter, enabled: Boolean, onClick: () -> Unit) {
    // The background stays the same whether enabled or not; only the icon and clickableArea's
    // enabled flag change with enabled.
    Box(
        modifier = Modifier
            .requiredSize(Constants.Sizes.menuButton.width, Constants.Sizes.menuButton.height)
            .clickableWithEnabled(enabled) { onClick() }
            .background(ButtonBackground, RoundedCornerShape(5.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // enabledIcon shows while enabled is true and disabledIcon otherwise. In the layer-order
        // buttons the second icon passed is the one shown when a move is not allowed.
        Image(
            painter = if (enabled) enabledIcon else disabledIcon,
            contentDescription = "",
            modifier = Modifier.padding(5.dp),
        )
    }
}
