/*
 * Shows the home screen's overlay screens by turning the view model's current navigation link into
 * visibility flags, one per overlay. Each flag drives an AnimatedVisibility that runs a composable
 * lambda supplied by the view model. Label edit, print preview and printer setting use plain
 * boolean state. License and language use MutableTransitionState, so their animation phase can be
 * read back and used to close the drawer.
 */
package app.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.common.extension.animState as toAnimState
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.extension.AnimState
import com.epson.labeleditorcore.common.util.compose.AnimationUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import com.epson.labeleditorcore.viewmodel.NavigationLinks

@Composable
fun HomeScreen(viewModel: HomeViewModel) {
    val context = LocalContext.current
    val screenWidth = ScreenUtil.getScreenWidth(context).toInt()
    val fadeIn = AnimationUtil.getFadeIn()
    val fadeOut = AnimationUtil.getFadeOut()
    // The slide offset equals the screen width in pixels, so these overlays enter from, and leave
    // past, the right edge.
    val slideFromRight = AnimationUtil.getSlideInHorizontally(initialOffsetX = screenWidth)
    val slideToRight = AnimationUtil.getSlideOutHorizontally(initialOffsetX = screenWidth)

    var isOpenedLabelEdit by remember { mutableStateOf(false) }
    var isOpenedPrintPreview by remember { mutableStateOf(false) }
    var isOpenedPrinterSetting by remember { mutableStateOf(false) }
    // Starts hidden with no pending animation, so toAnimState reads a settled, hidden state on
    // first composition.
    val isOpenedLicense = remember { MutableTransitionState(false).apply { targetState = false } }
    val isOpenedLanguage = remember { MutableTransitionState(false).apply { targetState = false } }

    // Close the drawer while the license or language screen is shown
    if (isOpenedLanguage.toAnimState() == AnimState.VISIBLE || isOpenedLicense.toAnimState() == AnimState.VISIBLE) {
        // This runs during composition and is repeated on every recomposition while either overlay
        // stays visible.
        viewModel.isOpenedDrawer.value = false
    }

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        val navigationLink = viewModel.navigationLink.getStateValue()

        // A matching link only raises its own flag and leaves the others as they are; every flag
        // is cleared only when the link matches none of these cases.
        when (navigationLink) {
            NavigationLinks.LabelEdit -> {
                isOpenedLabelEdit = true
            }
            NavigationLinks.PrintPreview -> {
                isOpenedPrintPreview = true
            }
            NavigationLinks.PrinterSetting -> {
                isOpenedPrinterSetting = true
            }
            NavigationLinks.License -> {
                isOpenedLicense.targetState = true
            }
            NavigationLinks.Language -> {
                isOpenedLanguage.targetState = true
            }
            else -> {
                isOpenedLabelEdit = false
                isOpenedPrintPreview = false
                isOpenedPrinterSetting = false
                isOpenedLicense.targetState = false
                isOpenedLanguage.targetState = false
            }
        }

        AnimatedVisibility(visible = isOpenedLabelEdit, enter = fadeIn, exit = fadeOut) {
            // If the view model holds no lambda, the animated container still shows but renders
            // nothing.
            viewModel.labelEditView.getStateValue()?.invoke()
        }

        AnimatedVisibility(visible = isOpenedPrintPreview, enter = fadeIn, exit = fadeOut) {
            viewModel.printPreviewView.getStateValue()?.invoke()
        }

        AnimatedVisibility(
            visible = isOpenedPrinterSetting,
            enter = slideFromRight,
            exit = slideToRight
        ) {
            viewModel.printerSettingView.getStateValue()?.invoke()
        }

        AnimatedVisibility(
            visibleState = isOpenedLicense,
            enter = if (ApplicationData.useSlideInTransition) slideFromRight else EnterTransition.None,
            exit = slideToRight
        ) {
            viewModel.licenseView.getStateValue()?.invoke()
        }

        AnimatedVisibility(
            visibleState = isOpenedLanguage,
            enter = if (ApplicationData.useSlideInTransition) slideFromRight else EnterTransition.None,
            exit = slideToRight
        ) {
            viewModel.languageView.getStateValue()?.invoke()
        }
    }
}
