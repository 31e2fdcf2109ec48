/*
 * Opens the system image picker while LabelEditViewModel.isImageSelect is true and reads the
 * picked image on a background thread; the bitmap goes to ApplicationData.onBitmapReady, a failed
 * read to ApplicationData.onBitmapDone, both on the main thread.
 */
package app.imagelabel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger

@Composable
fun LabelEditImagePicker(viewModel: LabelEditViewModel) {
    val context = LocalContext.current

    // The launcher is remembered across recompositions, so its result callback is registered once.
    // isImageSelect is cleared first on every result, cancelled or not, so the LaunchedEffect
    // below can fire again on the next request.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri: Uri? ->
            viewModel.isImageSelect.value = false
            if (uri == null) return@rememberLauncherForActivityResult

            viewModel.isLoading.value = true
            viewModel.isFileReading.value = true
            CoroutineScope(Dispatchers.Default).launch {
                // A null stream from the resolver and an image BitmapFactory cannot decode both
                // give null without an exception; a thrown exception is logged and also gives
                // null, so all three reach the failure callback.
                val bitmap: Bitmap? = try {
                    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    AppLogger.error(e.toString())
                    null
                }
                // The callbacks are switched back to the main dispatcher, because the decode ran
                // on Dispatchers.Default.
                CoroutineScope(Dispatchers.Main).launch {
                    if (bitmap != null) {
                        // The call is null-safe, so with no callback registered the bitmap is
                        // dropped without notice.
                        ApplicationData.onBitmapReady?.invoke(bitmap)
                    } else {
                        ApplicationData.onBitmapDone?.invoke()
                    }
                }
            }
        }
    )

    val isImageSelect = viewModel.isImageSelect.getStateValue()
    // The effect is keyed on the flag, so it restarts each time the flag changes. Only a change to
    // true opens the picker, filtered to any image MIME type.
    LaunchedEffect(isImageSelect) {
        if (isImageSelect) {
            launcher.launch("image/*")
        }
    }
}
