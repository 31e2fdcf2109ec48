/*
 * Builds the screens that HomeViewModel.navigation opens over Home: each call makes the screen's
 * view model once per entry into composition and draws the screen with it. The view model gets the
 * isNavigationActive flag, whose false value takes the user back.
 */
package navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.SavedStateHandle
import app.labeledit.screen.Content
import app.labeledit.screen.LabelEditScreen
import app.labeledit.screen.LanguageSettingScreen
import app.labeledit.screen.LicenseContent
import app.labeledit.screen.showPrintPreview
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LanguageViewModel
import com.epson.labeleditorcore.viewmodel.LicenseViewModel
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel
import com.epson.labeleditorcore.viewmodel.PrinterSettingViewModel
import com.epson.labeleditorcore.viewmodel.TapeKindAndWidth
import routing.PrinterRouter

/**
 * Holds no state, so any instance serves; each method pairs one view model type with the
 * composable screen that draws it.
 */
class NavigationRouter {

    @Composable
    fun LabelEditView(
        context: Context,
        savedStateHandle: SavedStateHandle,
        isNavigationActive: Published<Boolean>,
        isLabelLoaded: Published<Boolean>
    ) {
        // remember has no keys, so the view model keeps the context, handle and flags of the first
        // composition; arguments passed in on later recompositions are ignored until the screen
        // leaves composition.
        val viewModel = remember {
            // isLabelLoaded comes before isNavigationActive here, the reverse of the
            // PrinterSettingViewModel call; both are Published<Boolean>, so a swap still compiles
            // and silently crosses the two flags.
            LabelEditViewModel(context, savedStateHandle, LabelEditRouter(), isLabelLoaded, isNavigationActive)
        }
        LabelEditScreen(viewModel)
    }

    @Composable
    fun PrintPreviewView(
        context: Context,
        savedStateHandle: SavedStateHandle,
        isNavigationActive: Published<Boolean>,
        labelDatas: List<TapeLabel>
    ) {
        val viewModel = remember {
            // labelDatas is captured once, so a different list handed in on a later recomposition
            // does not reach the preview.
            PrintPreviewViewModel(context, savedStateHandle, isNavigationActive, labelDatas = labelDatas)
        }
        showPrintPreview(viewModel)
    }

    @Composable
    fun PrinterSettingView(
        context: Context,
        savedStateHandle: SavedStateHandle,
        isNavigationActive: Published<Boolean>,
        tapeKindAndWidth: TapeKindAndWidth,
        isLabelLoaded: Published<Boolean>
    ) {
        val viewModel = remember {
            // A fresh PrinterRouter goes with each settings view model; that router builds the
            // printer connection screen opened from the settings screen.
            PrinterSettingViewModel(context, savedStateHandle, PrinterRouter(), isNavigationActive, isLabelLoaded, tapeKindAndWidth)
        }
        Content(viewModel)
    }

    @Composable
    fun LicenseView(context: Context, savedStateHandle: SavedStateHandle, isNavigationActive: Published<Boolean>) {
        // The licence and language screens take only the back flag, with no label or tape data.
        val viewModel = remember { LicenseViewModel(context, savedStateHandle, isNavigationActive) }
        LicenseContent(viewModel)
    }

    @Composable
    fun LanguageView(context: Context, savedStateHandle: SavedStateHandle, isNavigationActive: Published<Boolean>) {
        val viewModel = remember { LanguageViewModel(context, savedStateHandle, isNavigationActive) }
        LanguageSettingScreen(viewModel)
    }
}
