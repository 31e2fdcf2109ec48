/*
 * Shows a barcode scanning screen: a title bar, the camera content, a bottom toolbar with cancel
 * and torch buttons, a discard dialog and an error dialog. One CompoundBarcodeView is kept in
 * remembered state, so the back handler, the lifecycle observer, the toolbar and the content all
 * control the same camera view. Leaving the screen pauses the camera and then sets
 * isNavigationActive to false. A pending error in viewModel.applicationError, or an open discard
 * dialog, takes over the back press before any navigation happens.
 */
package app.scan

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.RuntimePermissionUtil
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditormobile.R
import com.journeyapps.barcodescanner.CompoundBarcodeView
import app.text.TextUtils2
import app.printer.error.PrintError
import app.ui.MessageDialog
import app.ui.NavigationBarWithOptionalButton
import label.save.showDisposeDialog
import app.theme.BackgroundColor
import app.theme.ContentColor
import ui.clickable.clickableNoRipple

@Composable
fun barcodeScanScreen(
    viewModel: LabelEditViewModel,
    isNavigationActive: Published<Boolean>,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    val isTorchOn = remember { mutableStateOf(false) }
    // Remembered so that recomposition reuses one view tied to this context; a new view on each
    // pass would leave the observer and the buttons controlling a different camera from the one on
    // screen.
    val barcodeView: MutableState<CompoundBarcodeView> = remember { mutableStateOf(CompoundBarcodeView(context)) }

    // A back press is handled in priority order: an active error is dismissed first, running its
    // action if it is a BarcodeScanError; then an open discard dialog is cancelled; only when
    // neither applies is the screen left.
    BackHandler(true, {
        if (viewModel.applicationError.value != PrintError.NoError) {
            if (viewModel.applicationError.value is PrintError.BarcodeScanError) {
                (viewModel.applicationError.value as PrintError.BarcodeScanError).let { error ->
                    error.action.invoke()
                }
            }
            // Resetting to NoError closes the error dialog, and the return stops the same press
            // from also leaving the screen.
            viewModel.applicationError.value = PrintError.NoError
            return@BackHandler
        }
        if (viewModel.isDisposeLabel.value) {
            // While the discard dialog is shown, back acts as its cancel button.
            viewModel.sendCustomUtiState(State.DiscardCancel, viewModel.javaClass.simpleName)
        } else {
            barcodeView.value.pause()
            isNavigationActive.value = false
        }
    })

    // Pauses and resumes the camera with the host lifecycle
    val observer = remember(viewModel) {
        // Keyed on viewModel, so the same observer object survives recomposition and
        // DisposableEffect removes exactly the object it added; it reads barcodeView.value when
        // each event fires.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    barcodeView.value.resume()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    barcodeView.value.pause()
                }
                // On stop or destroy the torch is forced off and isTorchOn is cleared, so the
                // light icon matches the hardware when the screen returns.
                Lifecycle.Event.ON_DESTROY,
                Lifecycle.Event.ON_STOP -> {
                    barcodeView.value.setTorchOff()
                    isTorchOn.value = false
                    barcodeView.value.pause()
                }
                else -> {
                }
            }
        }
    }

    // Registers the observer again when the lifecycle or observer changes, and onDispose detaches
    // it so a discarded screen no longer drives the camera.
    DisposableEffect(lifecycle, observer) {
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    Box {
        Column(modifier = Modifier.fillMaxWidth().background(BackgroundColor)) {

            val name = TextUtils2.getLocalizedString("barcode_scan_title", context)
            NavigationBarWithOptionalButton(
                name,
                BackgroundColor,
                ContentColor,
                true,
            )

            ScanBarcodeScreen(
                viewModel,
                barcodeView.value,
                Modifier.fillMaxWidth().clickableNoRipple(),
                isNavigationActive,
            )
        }
        // Toolbar buttons: cancel and torch toggle
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Bottom) {
            drawButtonRow(
                arrayOf(
                    ScanToolBarButtonContent(
                        TextUtils2.getLocalizedString("common_cancel", context), painterResource(R.drawable.camera_cancel),
                        {
                            // Cancel takes the same path as a plain back press when no error or
                            // discard is pending.
                            barcodeView.value.pause()
                            isNavigationActive.value = false
                        }, ContentColor
                    ),
                    ScanToolBarButtonContent(
                        TextUtils2.getLocalizedString("barcode_scan_light", context),
                        painterResource(
                            if (isTorchOn.value) {
                                R.drawable.camera_light_on
                            } else {
                                R.drawable.camera_light_off
                            }
                        ),
                        remember(isTorchOn, barcodeView) {
                            {
                                // The flag is flipped first and its new value is then applied to
                                // the torch, so the state and the icon stay in step; remember
                                // keeps one lambda between recompositions.
                                isTorchOn.value = !isTorchOn.value
                                if (isTorchOn.value) {
                                    barcodeView.value.setTorchOn()
                                } else {
                                    barcodeView.value.setTorchOff()
                                }
                            }
                        }, ContentColor
                    )
                )
            )
        }

        showDisposeDialog(viewModel.isDisposeLabel, {
            viewModel.sendCustomUtiState(State.DiscardOk, viewModel.javaClass.simpleName)
        }, {
            // The stored cancel action runs at most once, because it is cleared right after it is
            // invoked, and this happens before DiscardCancel is sent.
            viewModel.barcodeErrorActionForCustomUtiCanceled?.let { action ->
                action.invoke()
                viewModel.barcodeErrorActionForCustomUtiCanceled = null
            }
            viewModel.sendCustomUtiState(State.DiscardCancel, viewModel.javaClass.simpleName)
        })

        // Show error dialog
        val applicationErrorPublished = viewModel.applicationError
        // Only a permission error built with the camera message key gets a dialog whose action
        // button opens the app's settings.
        if (viewModel.applicationError.stateValue == PrintError.PermissionDenied("common_permission_message_camera")) {
            MessageDialog(
                type = applicationErrorPublished,
                viewModel = viewModel,
                onPositive = {
                    RuntimePermissionUtil.gotoSettings(context)
                },
            )
        } else {
            // For any other error, the action button runs the error's action only when it is a
            // BarcodeScanError; for other error types the button invokes nothing here.
            MessageDialog(
                type = applicationErrorPublished,
                viewModel = viewModel,
                onPositive = {
                    (viewModel.applicationError.value as? PrintError.BarcodeScanError)?.action?.invoke()
                },
            )
        }
    }
}
