/*
 * Lets the user pick a document with the system content picker whenever the view model's browse
 * flag is set, and loads it only if its display name ends in "lemd". The picker result is handled
 * on a background coroutine. The name is checked, the content is copied to a cache file, that path
 * goes to viewModel.loadFileData, and then the file is deleted. UI flags are written back on the
 * main dispatcher. isBrowse both starts the picker and is cleared as soon as a result arrives,
 * which keeps the SideEffect from relaunching it.
 */
package app.home

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import logging.AppLogger
import app.printer.error.PrintError
import app.text.TextUtils2
import app.text.getFileName
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.nio.file.Files

@Composable
fun showBrowser(viewModel: HomeViewModel) {

    val context = LocalContext.current

    // GetContent delivers null when the user cancels; the callback runs on the main thread, so the
    // flags are set directly here before work moves to Dispatchers.Default.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            viewModel.isLoading().value = true
            // Clearing isBrowse first stops the SideEffect below from launching the picker again
            // on the next recomposition.
            viewModel.isBrowse().value = false

            CoroutineScope(Dispatchers.Default).launch {
                try {
                    AppLogger.log("Try")
                    val cursor = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    // If the cursor is null or empty, the extension check is skipped and the code
                    // falls through to the copy.
                    if (cursor != null && cursor.moveToFirst()) {
                        val fileName = cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                OpenableColumns.DISPLAY_NAME
                            )
                        )
                        AppLogger.log(fileName)
                        // Only the text after the last dot counts: "shop.v2.lemd" splits to [shop,
                        // v2, lemd] and passes, while a name without a dot yields one element that
                        // is compared whole.
                        val ext = fileName.split(".")
                        if (ext.last() != "lemd") {
                            AppLogger.log("${fileName} is not supported")

                            // Setting isBrowse back to true makes the SideEffect reopen the
                            // picker, so the user can choose another file.
                            CoroutineScope(Dispatchers.Main).launch {
                                viewModel.isLoading().value = false
                                viewModel.isBrowse().value = true
                            }
                            cursor.close()
                            return@launch
                        }
                    }
                    cursor?.close()

                    val stream = context.contentResolver.openInputStream(uri)

                    val fileName = uri.getFileName(context)
                    // replace removes every occurrence of ".lemd", not just the suffix, so
                    // "a.lemd.lemd" becomes "a".
                    val fileNameWithoutExt = File(fileName).name.replace(".lemd", "")
                    // Only the base name is passed through truncateToUtf8Limit, so the ".lemd"
                    // appended next is always kept.
                    val safeBase = TextUtils2.truncateToMaxBytes(fileNameWithoutExt)
                    val safeFileName = "$safeBase.lemd"

                    AppLogger.log("###   fileName(raw):${uri.getFileName(context)}")
                    AppLogger.log("###   fileName(fixed):$safeFileName")

                    // The picked document is copied into the cache so it can be loaded by path.
                    val cacheDir = context.cacheDir
                    val file = File(cacheDir, safeFileName)
                    // A leftover file is removed first because Files.copy without options throws
                    // FileAlreadyExistsException when the target already exists.
                    if (file.exists()) {
                        file.delete()
                    }

                    stream.use { Files.copy(it, file.toPath()) }
                    // The cache copy is deleted right after loading whatever the result;
                    // navigation to the editor happens only when the result is true, and a false
                    // one shows the file's error.
                    val result = viewModel.loadFileData(file.absolutePath)
                    file.delete()

                    if (result) {
                        CoroutineScope(Dispatchers.Main).launch {
                            viewModel.isLoading().value = false
                            viewModel.navigateLoadLabelEdit()
                        }
                    } else {
                        // a file that is not a label (loadFileData caught its DataStoreException)
                        CoroutineScope(Dispatchers.Main).launch {
                            viewModel.applicationError.value = PrintError.FileVersionError
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from the query, stream, copy or load is reported as
                    // PrintError.FileVersionError after the loading flag is cleared.
                    CoroutineScope(Dispatchers.Main).launch {
                        AppLogger.log("Error Catch")
                        AppLogger.log(e.localizedMessage)
                        viewModel.isLoading().value = false
                        viewModel.applicationError.value = PrintError.FileVersionError
                    }
                }
            }
        }
        // This is the cancel path: both flags are cleared so isHomeIdle can report the home screen
        // as idle again.
        if (uri == null) {
            AppLogger.log("Uri is null")

            viewModel.isLoading().value = false
            viewModel.isBrowse().value = false
        }
    }

    // SideEffect runs after every composition in which isBrowse is true; the result callback
    // clearing the flag is what ends the repeats.
    if (viewModel.isBrowse().stateValue) {
        SideEffect() {
            launcher.launch("application/octet-stream")
        }
    }
}
