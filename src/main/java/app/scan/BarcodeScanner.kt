/*
 * Shows a camera barcode scanner once camera permission is held, and routes scan failures into a
 * pausing error whose action resumes scanning. ScanBarcodeScreen keeps the isGranted and scanFlag
 * states and requests permission through a launcher driven by LifecyclePermissionObserver. Once
 * permission is granted, it configures the given CompoundBarcodeView with a CaptureManager and a
 * ScanResultCallback. showScanError is shared with ScanResultCallback: it clears scanFlag, pauses
 * the capture and posts an action that restores both.
 */
package app.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import app.printer.error.PrintError
import logging.AppLogger
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.RuntimePermissionUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.journeyapps.barcodescanner.ViewfinderView

@Composable
fun ScanBarcodeScreen(
    viewModel: LabelEditViewModel,
    barcodeView: CompoundBarcodeView,
    modifier: Modifier,
    isNavigationActive: Published<Boolean>,
) {
    val scanFlag = remember { mutableStateOf(true) } // true while scan results are accepted
    val isGranted = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val permissions = arrayOf(
        Manifest.permission.CAMERA,
    )
    // countPermissionsAllowed counts the false entries, so a count of zero means every requested
    // permission was granted. The results are acted on only when the map holds as many entries as
    // the requested array; a smaller or empty map changes nothing.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { resultsMap ->
        var countPermissionsAllowed = 0
        for ((key, value) in resultsMap) {
            AppLogger.writer.log("$key : $value")
            if (!value) countPermissionsAllowed++
        }
        if (resultsMap.size == permissions.size) {
            AppLogger.writer.log(
                "PERMISSION REQUEST RESULT ${countPermissionsAllowed == 0}",
            )
            isGranted.value = countPermissionsAllowed == 0

            if (!isGranted.value) {
                // After a denial, a true rationale check stores the camera rationale flag. A false
                // check posts PermissionDeniedError with the camera message key, but only if that
                // flag was stored earlier.
                if (!RuntimePermissionUtil.shouldShowRequestPermissionRationale(
                        context as Activity,
                        *permissions,
                    )
                ) {
                    // Do not show dialog in first reject.
                    // Do not show dialog when user do not permit even once after the previous rejection.
                    if (RuntimePermissionUtil.permissionRationaleFlag(context, Manifest.permission.CAMERA)) viewModel.applicationError.value =
                        PrintError.PermissionDenied("common_permission_message_camera")
                } else {
                    // set permission rationale flag after 1st rejection
                    RuntimePermissionUtil.setPermissionRationaleFlag(context, Manifest.permission.CAMERA, true)
                }
            }

            // Reset permission request flag to false
            viewModel.isRequestPermissionOnRuntime.value = false
        }
    }

    /** To set up lifecycle observer in the composable */
    val lifecycleObserver = remember(viewModel) {
        // The remember block is keyed only on viewModel, so the observer keeps the context,
        // launcher and permissions captured when it was built.
        LifecyclePermissionObserver(
            context = context,
            permissions = permissions,
            isGranted = isGranted,
            viewModel = viewModel,
            launcher = launcher,
        )
    }
    // The observer is added to a lifecycle that is already started, so androidx dispatches
    // ON_START to it at once and the permission check also runs on first composition. Removing the
    // observer on dispose stops further events.
    DisposableEffect(lifecycle, lifecycleObserver) {
        lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    // AndroidView runs its factory once, when it enters composition, so the setup below is not
    // repeated on recomposition.
    if (isGranted.value) {
        AndroidView(
            factory = { context ->

                barcodeView.apply {
                    // Hide scan laser line by alpha value
                    val viewfinder = ViewfinderView::class.java.getDeclaredField("SCANNER_ALPHA").apply {
                        isAccessible = true
                        set(viewFinder, intArrayOf(0))
                    }
                    val resultPointColor = ViewfinderView::class.java.getDeclaredField("resultPointColor").apply {
                        isAccessible = true
                        set(viewFinder, 0) // 0 means transparent
                    }
                    // The capture manager reads its options from the host activity's intent, with
                    // no saved state; this requires the context to be an Activity.
                    val capture = CaptureManager(context as Activity, this)
                    val intent: Intent = context.intent
                    capture.initializeFromIntent(intent, null)
                    this.setStatusText("")
                    capture.decode()
                    // Continuous decoding delivers every decoded frame to ScanResultCallback,
                    // which relies on scanFlag to accept one result at a time.
                    this.decodeContinuous(
                        ScanResultCallback(
                            viewModel = viewModel,
                            scanFlag = scanFlag,
                            barcodeView = this,
                            isNavigationActive = isNavigationActive,
                            capture = capture,
                        ),
                    )
                    this.resume()

                    // error when viewModel.applicationError is not NoError
                    // or viewModel.barcodeErrorActionForCustomUtiCanceled is not null
                    if (viewModel.applicationError.value != PrintError.NoError) {
                        showScanError(
                            scanFlag,
                            viewModel,
                            ((viewModel.applicationError.value as? PrintError.BarcodeScanError)?.message ?: ""),
                            capture,
                        )
                    } else if (viewModel.barcodeErrorActionForCustomUtiCanceled != null) {
                        showScanError(
                            scanFlag,
                            viewModel,
                            "",
                            capture,
                        )
                    }
                    return@AndroidView this
                }
            },
            modifier = modifier,
        )
    }
}

/** Sets an error */
fun showScanError(
    scanFlag: MutableState<Boolean>,
    viewModel: LabelEditViewModel,
    message: String,
    capture: CaptureManager,
) {
    // scanFlag is cleared before pausing, so results still arriving from continuous decoding are
    // not added as parts.
    scanFlag.value = false
    capture.onPause()

    // A pending custom action is overwritten by this one. Either way, running the installed action
    // sets scanFlag back to true and resumes the capture.
    if (viewModel.barcodeErrorActionForCustomUtiCanceled != null) {
        // replace the pending action with one that resumes scanning
        viewModel.barcodeErrorActionForCustomUtiCanceled = {
            scanFlag.value = true
            capture.onResume()
        }
    } else {
        // barcode error provided by viewModel applicationError
        viewModel.applicationError.value = PrintError.BarcodeScanError(action = {
            scanFlag.value = true
            capture.onResume()
        }, message = message)
    }
}
