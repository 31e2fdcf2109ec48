/*
 * Builds the printer connection screen that PrinterSettingViewModel.navigation opens: the list of
 * printers found by the given discovery, over the printer settings.
 */
package routing

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.SavedStateHandle
import app.labeledit.screen.PrinterConnectScreen
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.PrinterConnectViewModel
import com.epson.labeleditorcore.viewmodel.TapeKindAndWidth

/**
 * Stateless; NavigationRouter.PrinterSettingView hands a new instance to each
 * PrinterSettingViewModel.
 */
class PrinterRouter {

    @Composable
    fun show(
        context: Context,
        savedStateHandle: SavedStateHandle,
        discoverPattern: Constants.DiscoverPattern,
        isNavigationActive: Published<Boolean>,
        isFirstNavigationActive: Published<Boolean>,
        configuredTapeData: TapeKindAndWidth,
        isLabelLoaded: Published<Boolean>
    ) {
        val viewModel = remember {
            // The view model gets isFirstNavigationActive, not isNavigationActive, which goes only
            // to the screen. As in NavigationRouter, remember has no keys, so discoverPattern and
            // configuredTapeData stay as they were at the first composition.
            PrinterConnectViewModel(context, savedStateHandle, discoverPattern, isFirstNavigationActive, isLabelLoaded, configuredTapeData)
        }
        // isFirstNavigationActive and isNavigationActive are both Published<Boolean>, so swapping
        // them here or at the constructor still compiles.
        PrinterConnectScreen(viewModel, isNavigationActive)
    }
}
