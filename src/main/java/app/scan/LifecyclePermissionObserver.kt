/*
 * Starts the camera permission flow from the host lifecycle. Each ON_START either marks the
 * permission granted in the shared isGranted state or, when the view model asks for a runtime
 * request, launches the request launcher. ON_STOP clears that request flag. ScanBarcodeScreen
 * builds this observer and registers it on its lifecycle.
 */
package app.scan

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.RuntimePermissionUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

/** This observes "onStart" and "onStop" and requests camera permission(s). */
internal class LifecyclePermissionObserver(
    private val context: Context,
    private val permissions: Array<String>,
    private val isGranted: MutableState<Boolean>,
    private val viewModel: LabelEditViewModel,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                if (RuntimePermissionUtil.hasSelfPermissions(context, *permissions)) {
                    isGranted.value = true
                } else {
                    AppLogger.writer.log(ApplicationData.isDrawing.toString())
                    // The request launches only when the view model's flag is set and
                    // ApplicationData.isDrawing is false. isDrawing is cleared afterwards either
                    // way, so a true value suppresses exactly one ON_START prompt.
                    if (viewModel.isRequestPermissionOnRuntime.value && !ApplicationData.isDrawing) launcher.launch(permissions)
                    ApplicationData.isDrawing = false
                }
            }

            Lifecycle.Event.ON_STOP -> {
                // Because the flag is cleared on stop, a later ON_START prompts again only if
                // something sets the flag anew.
                viewModel.isRequestPermissionOnRuntime.value = false
            }

            else -> {
                /* do nothing */
            }
        }
    }
}
