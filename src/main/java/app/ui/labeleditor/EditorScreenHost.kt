/*
 * Shows the label editor's four overlay screens over a full-size Box, each fading or sliding in
 * and out as the view model's navigation link changes. On each recomposition the navigation link
 * is read and the matching transition state's target is set to true, or all four are set to false
 * for any other value. AnimatedVisibility then animates toward that target, and the content it
 * shows is a composable lambda held by the view model. Print preview and printer setting enter
 * without animation while ApplicationData.fontReceived is false. Scan and parts preview check skip
 * flags in the shared screen state, which this function clears once that screen is fully visible.
 */
package app.ui.labeleditor

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.extension.AnimState
import com.epson.labeleditorcore.common.extension.animState
import com.epson.labeleditorcore.common.util.compose.AnimationUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.NavigationLinks

/**
 * Hosts the four overlay screens (print preview, printer setting, scan, parts preview)
 * of the label editor. Each one is wrapped in AnimatedVisibility with its own
 * transition state, driven by the view model's navigation link.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun EditorScreens(viewModel: LabelEditViewModel) {
    val context = LocalContext.current
    // The screen size, truncated to Int, is the distance passed to the slide presets below.
    val screenWidth = ScreenUtil.getScreenWidth(context).toInt()
    val screenHeight = ScreenUtil.getScreenHeight(context).toInt()

    // Print preview visibility
    val printPreviewVisible = remember { MutableTransitionState(false).apply { targetState = false } }
    // Printer setting visibility
    val printerSettingVisible = remember { MutableTransitionState(false).apply { targetState = false } }
    // Scan visibility
    val scanVisible = remember { MutableTransitionState(false).apply { targetState = false } }
    // Parts preview visibility
    val partsPreviewVisible = remember { MutableTransitionState(false).apply { targetState = false } }

    // Animation presets: fade, horizontal slide and vertical slide.
    val partsAnimIn = AnimationUtil.getFadeIn()
    // The fade pair is used by print preview. The horizontal slide pair is shared by printer
    // setting and parts preview, and the vertical pair is used only by scan.
    val partsAnimOut = AnimationUtil.getFadeOut()
    val settingAnimIn = AnimationUtil.getSlideInHorizontally(initialOffsetX = screenWidth)
    val settingAnimOut = AnimationUtil.getSlideOutHorizontally(initialOffsetX = screenWidth)
    val scanAnimIn = AnimationUtil.getSlideInVertically(initialOffsetY = screenHeight)
    val scanAnimOut = AnimationUtil.getSlideOutVertically(initialOffsetY = screenHeight)

    // Once the scan or parts preview screen is fully shown, its enter animation is enabled again.
    if (scanVisible.animState() == AnimState.VISIBLE) {
        // The skip applies to one showing only. When the flag is true, scan enters with
        // EnterTransition.None; once a later composition sees it VISIBLE, the flag becomes false
        // and the next showing slides in vertically.
        ApplicationData.labelStateHolder.skipScanEnterAnimation = false
    }
    if (partsPreviewVisible.animState() == AnimState.VISIBLE) {
        // Same one-shot reset for parts preview, whose normal entry is the horizontal slide.
        ApplicationData.labelStateHolder.skipPartsPreviewEnterAnimation = false
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Shows the overlay requested by the navigation link.
        val navigation = viewModel.navigationLink.getStateValue()
        // Only the else branch lowers targets. Moving from one overlay link straight to another
        // sets the new target true and leaves the previous one's target as it was.
        when (navigation) {
            NavigationLinks.PrintPreview -> printPreviewVisible.targetState = true
            NavigationLinks.PrinterSetting -> printerSettingVisible.targetState = true
            NavigationLinks.Scan -> scanVisible.targetState = true
            NavigationLinks.PartsPreview -> partsPreviewVisible.targetState = true
            else -> {
                // Hide every overlay; AnimatedVisibility plays the exit transitions.
                printPreviewVisible.targetState = false
                printerSettingVisible.targetState = false
                scanVisible.targetState = false
                partsPreviewVisible.targetState = false
            }
        }

        // --- Print preview ---

        val printPreviewEnter: EnterTransition =
            if (!ApplicationData.fontReceived) EnterTransition.None else partsAnimIn
        // While fontReceived is false the overlay appears at once; its exit always fades.
        AnimatedVisibility(
            visibleState = printPreviewVisible,
            enter = printPreviewEnter,
            exit = partsAnimOut
        ) {
            // This is read inside the AnimatedVisibility lambda, so it is composed only while the
            // overlay is shown or animating out. A null lambda draws nothing.
            val content = viewModel.printPreviewView.getStateValue()
            content?.invoke()
        }

        // --- Printer setting ---

        val settingEnter: EnterTransition =
            if (!ApplicationData.fontReceived) EnterTransition.None else settingAnimIn
        // Enter follows the same fontReceived rule as print preview; exit slides horizontally.
        AnimatedVisibility(
            visibleState = printerSettingVisible,
            enter = settingEnter,
            exit = settingAnimOut
        ) {
            val content = viewModel.printerSettingView.getStateValue()
            content?.invoke()
        }

        // --- Scan ---

        val scanEnter: EnterTransition =
            if (ApplicationData.labelStateHolder.skipScanEnterAnimation) EnterTransition.None else scanAnimIn
        // The enter transition is chosen from the skip flag, which may have been cleared earlier
        // in this same composition.
        AnimatedVisibility(
            visibleState = scanVisible,
            enter = scanEnter,
            exit = scanAnimOut
        ) {
            val content = viewModel.scanView.getStateValue()
            content?.invoke()
        }

        // --- Parts preview ---

        val partsEnter: EnterTransition =
            if (ApplicationData.labelStateHolder.skipPartsPreviewEnterAnimation) EnterTransition.None else settingAnimIn
        // Parts preview slides horizontally like printer setting, not with the fade its preset
        // names suggest.
        AnimatedVisibility(
            visibleState = partsPreviewVisible,
            enter = partsEnter,
            exit = settingAnimOut
        ) {
            val content = viewModel.partsPreviewView.getStateValue()
            content?.invoke()
        }
    }
}
