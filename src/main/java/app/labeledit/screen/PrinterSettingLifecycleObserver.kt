/*
 * Forwards start and stop lifecycle events to the printer setting view model. On start, when the
 * view model's isRequestPermissionOnRuntime is true, it may also call launcher.a with the
 * permission array. All other events are ignored.
 */
package app.labeledit.screen

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.viewmodel.PrinterSettingViewModel

import logging.AppLogger

class PrinterSettingLifecycleObserver(
    private val viewModel: PrinterSettingViewModel,
    private val launcher: ActivityResultLauncher<Array<String>>,
    private val permissions: Array<String>
) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                viewModel.onStart()
                AppLogger.debug("${viewModel.isRequestPermissionOnRuntime.value} ${ApplicationData.isDrawing}")
                if (viewModel.isRequestPermissionOnRuntime.value) {
                    // ApplicationData.isDrawing skips the launcher call for one start. It is then
                    // reset to false, but only while isRequestPermissionOnRuntime is true.
                    if (!ApplicationData.isDrawing) {
                        launcher.launch(permissions, null)
                    }
                    ApplicationData.isDrawing = false
                }
            }
            Lifecycle.Event.ON_STOP -> viewModel.onStop()
            else -> return
        }
    }
}
