/*
 * Builds the screens that LabelEditViewModel.navigation opens over the editor: the print preview of
 * the label being edited, the printer settings, the page list and the barcode scanner.
 */
package navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.SavedStateHandle
import app.labeledit.screen.Content
import app.labeledit.screen.showPrintPreview
import app.pagelist.PageListContent
import app.scan.barcodeScanScreen
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel
import com.epson.labeleditorcore.viewmodel.PrinterSettingViewModel
import com.epson.labeleditorcore.viewmodel.TapeKindAndWidth
import routing.PrinterRouter

class LabelEditRouter {

    @Composable
    fun printPreview(
        context: Context,
        savedStateHandle: SavedStateHandle,
        nowPageIndex: Int,
        isNavigationActive: Published<Boolean>
    ) {
        // remember has no keys, so one PrintPreviewViewModel lives for as long as this call stays
        // in the composition; a later nowPageIndex or other argument does not rebuild it.
        val viewModel = remember {
            PrintPreviewViewModel(context, savedStateHandle, isNavigationActive, nowPageIndex)
        }
        // Draws the preview screen from the remembered view model on each recomposition.
        showPrintPreview(viewModel)
    }

    @Composable
    fun printerSetting(
        context: Context,
        savedStateHandle: SavedStateHandle,
        isNavigationActive: Published<Boolean>,
        tapeKindAndWidth: TapeKindAndWidth,
        isLabelDisplay: Published<Boolean>
    ) {
        // As with the preview, this is built once per composition entry with a fresh
        // PrinterRouter, so a later tapeKindAndWidth or flag does not reach the view model already
        // made.
        val viewModel = remember {
            PrinterSettingViewModel(context, savedStateHandle, PrinterRouter(), isNavigationActive, isLabelDisplay, tapeKindAndWidth)
        }
        Content(viewModel)
    }

    @Composable
    fun partsPreview(partsAdapter: LabelEditViewModel, isNavigationActive: Published<Boolean>) {
        // The page list gets the editor's own view model rather than a new one, so it shares the
        // editor's state.
        PageListContent(partsAdapter, isNavigationActive)
    }

    @Composable
    fun scan(labelEditViewModel: LabelEditViewModel, isNavigationActive: Published<Boolean>) {
        // The scanner likewise works on the editor's view model, with the same navigation flag.
        barcodeScanScreen(labelEditViewModel, isNavigationActive)
    }
}
