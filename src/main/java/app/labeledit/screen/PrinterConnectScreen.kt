/*
 * Shows the printer discovery screen, with a navigation bar, a list of found printers, a
 * dispose-label dialog, an error dialog and a progress circle. When the effect first runs it adds
 * a lifecycle observer, then sets up discovery with the view model's pattern and starts it.
 * Printers, errors and connect status are read from view model state. The remembered selectedIndex
 * is shared with every PrinterListItem, and each row may rewrite it on a tap or while it composes.
 * A back press reaches viewModel.backHandler first.
 */
package app.labeledit.screen

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import ui.clickable.clickableNoRipple
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.viewmodel.PrinterConnectViewModel
import connect.PrinterConnectBarButton
import app.printer.error.PrintError as ApplicationError
import logging.AppLogger
import app.text.TextUtils2
import label.save.showDisposeDialog
import ui.clickable.NoOpAction
import app.theme.NavigationBarPrimary
import app.theme.NavigationBarSecondary
import app.ui.MessageDialog
import app.ui.NavigationBar
import app.ui.LoadingIndicator

@Composable
fun PrinterConnectScreen(viewModel: PrinterConnectViewModel, isNavigationActive: Published<Boolean>) {
	val context: Context = LocalContext.current
	val printers = viewModel.printers.stateValue
	// -1 means no row is selected. The value is remembered across recompositions, so the check
	// mark stays put.
	val selectedIndex = remember { mutableStateOf(-1) }
	val applicationError = viewModel.applicationError.stateValue
	// Always enabled, so the view model gets first say on back. Only a false return, meaning it
	// did not handle the press, closes the screen through isNavigationActive.
	BackHandler(enabled = true) {
		if (!viewModel.backHandler()) {
			isNavigationActive.setValue(false)
		}
	}
	val lifecycle = LocalLifecycleOwner.current.lifecycle
	// Keyed on viewModel, so the observer that is added stays the same instance that is later
	// handed to the disposable.
	val observer = remember(viewModel) { PrinterConnectLifecycleObserver(viewModel) }
	// Keyed on lifecycle, so this runs once for each lifecycle owner. Discovery is set up before
	// it starts. The disposable gets the same lifecycle, observer and view model that were used
	// here.
	DisposableEffect(lifecycle) {
		val disposable = PrinterConnectDisposable(lifecycle, observer, viewModel)
		lifecycle.addObserver(observer)
		viewModel.discoverSetup(viewModel.discoverPattern)
		viewModel.startDiscover()
		return@DisposableEffect disposable
	}
	// Later children draw over earlier ones, so the dialogs and the progress circle sit on top of
	// the column.
	Box(contentAlignment = Alignment.TopCenter) {
		// The empty click handler on the full-size column takes taps that hit the background.
		Column(
			modifier = Modifier
				.fillMaxSize()
				.background(Color.White)
				.clickableNoRipple {},
		) {
			Box(contentAlignment = Alignment.BottomCenter) {
				NavigationBar(
					viewModel.discoverPattern.getDiscoverTitle(context),
					backgroundColor = NavigationBarPrimary,
					contentColor = NavigationBarSecondary,
					barButtonPattern = BarButtonPattern.Default,
					pressedAction = {
						isNavigationActive.setValue(false)
					}
				)
				// The weighted Spacer pushes the bar button to the end of the row, laid over the
				// navigation bar.
				Row {
					Spacer(modifier = Modifier.weight(1f))
					PrinterConnectBarButton(viewModel)
				}
			}
			LazyColumn(
				contentPadding = PaddingValues(
					start = 16.dp,
					top = 0.dp,
					end = 16.dp,
					bottom = 0.dp
				)
			) {
				// Each row gets the whole list and its own index. Its fallbackIndex of -1 clears
				// the selection when an error appears.
				items(count = printers.size) { index ->
					PrinterListItem(
						printers = printers,
						borderWidth = 0.5f,
						selectedIndex = selectedIndex,
						viewModel = viewModel,
						fallbackIndex = -1,
						index = index,
					)
				}
			}
		}
		// While abortError is suspended, the dialog buttons read "resume" and "resume_stop"
		// instead of the usual OK and cancel keys.
		val okLabelKey =
			if (ApplicationData.abortError.isSuspend()) "resume" else "common_ok"
		val cancelLabelKey =
			if (ApplicationData.abortError.isSuspend()) "resume_stop" else "common_cancel"
		// Either answer is sent to the view model as a State, tagged with the view model's class
		// simple name.
		showDisposeDialog(
			isDispose = viewModel.isDisposeLabel(),
			onConfirm = {
				viewModel.sendCustomUtiState(State.DiscardOk, viewModel.javaClass.simpleName)
			},
			onDismiss = {
				viewModel.sendCustomUtiState(State.DiscardCancel, viewModel.javaClass.simpleName)
			})
		AppLogger.log("viewModel.isRequestPermission.stateValue: " + viewModel.isRequestPermission().stateValue)
		// Handlers are chosen by case. A tape width error gets PrinterConnectTapeWidthAction for
		// OK and PrinterConnectBackAction for cancel. Otherwise, if suspended, OK gets NoOpAction
		// and cancel gets SuspendCancelAction. Otherwise OK gets NoOpClickAction and cancel gets
		// null.
		MessageDialog(
			type = viewModel.applicationError,
			onPositive = if (applicationError is ApplicationError.ConnectTapeWidthError) PrinterConnectTapeWidthAction(viewModel) else if (ApplicationData.abortError.isSuspend()) NoOpAction else EmptyCallback,
			positiveText = TextUtils2.getLocalizedString(okLabelKey, context),
			onNegative = if (applicationError is ApplicationError.ConnectTapeWidthError) PrinterConnectBackAction(
				viewModel
			) else if (ApplicationData.abortError.isSuspend()) SuspendCancelAction else null,
			negativeText = TextUtils2.getLocalizedString(cancelLabelKey, context),
			viewModel = viewModel
		)
		// Drawn last, so the circle covers everything while printer status is being fetched.
		LoadingIndicator(viewModel.isGettingPrinterStatus())
	}
}
