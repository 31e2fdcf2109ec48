/*
 * Lets the user pick a PDF, renders its pages to bitmaps and hands the results to the shared
 * application state. The composable starts the system content picker whenever the view model's
 * isPDFSelect flag is true. The picker's result callback clears that flag, sets the loading flags,
 * and starts a background coroutine. That coroutine copies the document into the cache, enforces a
 * size cap, renders up to 99 pages, trims each page through the view model and encodes each one as
 * a base64 PNG string. Results and failures both reach ApplicationData on the main thread, either
 * through a registered callback or through a stored field.
 */
package app.nordetix

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import app.bitmap.toBase64Png
import logging.AppLogger
import app.printer.error.PrintError
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import java.io.File
import java.nio.file.Files
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun PickPdf(viewModel: LabelEditViewModel) {
    val context = LocalContext.current

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri: Uri? ->
            if (uri == null) {
                // When the picker is cancelled, only the request flag is cleared, because the
                // loading flags have not been set yet.
                viewModel.isPDFSelect.value = false
                return@rememberLauncherForActivityResult
            }

            viewModel.isLoading.value = true
            viewModel.isFileReading.value = true
            viewModel.isPDFSelect.value = false

            CoroutineScope(Dispatchers.Default).launch {
                // Every exception in this block, including the deliberate size-limit throw, goes
                // to the catch below and becomes a PrintError.
                try {
                    val parcelFileDescriptor =
                        context.contentResolver.openInputStream(uri)

                    // The cache name is fixed, so a file left by an earlier import is deleted
                    // first; Files.copy without copy options fails when the target already exists.
                    val outputFile = File(context.cacheDir, "temp.pdf")
                    if (outputFile.exists()) outputFile.delete()

                    parcelFileDescriptor.use {
                        Files.copy(
                            it,
                            outputFile.toPath()
                        )
                    }

                    // Whole megabytes (integer division)
                    val mbSize =
                        outputFile.length() / 1000 / 1000

                    // The size is checked only after the full copy and uses decimal megabytes:
                    // 100,999,999 bytes gives 100 and passes, while 101,000,000 bytes gives 101
                    // and is rejected.
                    if (mbSize > 100f) {
                        AppLogger.writer.write("File Size Over (${mbSize}MB)")
                        throw ImportException.FileTooLargeException
                    }

                    // PdfRenderer needs a seekable descriptor, which is why the stream is first
                    // copied to a file rather than read directly.
                    val parcelFileDescriptor2 =
                        ParcelFileDescriptor.open(
                            outputFile,
                            ParcelFileDescriptor.MODE_READ_ONLY
                        )

                    val pdfRenderer =
                        try {
                            PdfRenderer(parcelFileDescriptor2)
                        } catch (e: Exception) {
                            parcelFileDescriptor2.close()
                            throw e
                        }

                    val bitmaps = mutableListOf<Bitmap>()

                    try {
                        // At most 99 pages are rendered, so a 150-page PDF yields only pages 0 to 98.
                        val count = min(pdfRenderer.pageCount, 99)

                        for (i in 0 until count) {
                            val page = pdfRenderer.openPage(i)

                            try {
                                AppLogger.writer.write("PageIndex:${page.index}, Index:$i")
                                AppLogger.writer.write("width:${page.width}, height:${page.height}")

                                // The bitmap is sized at one pixel per page point with 4 bytes per pixel,
                                // so a 612×792 page takes about 1.9 MB.
                                val bitmap = Bitmap.createBitmap(
                                    page.width,
                                    page.height,
                                    Bitmap.Config.ARGB_8888
                                )

                                // With a null transform, the page is scaled into the destination
                                // rectangle, which here covers the whole bitmap.
                                page.render(
                                    bitmap,
                                    Rect(0, 0, page.width, page.height),
                                    null,
                                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                                )

                                bitmaps.add(bitmap)
                            } finally {
                                // Each page is closed before the next openPage call, because PdfRenderer
                                // allows only one open page at a time.
                                page.close()
                            }
                        }
                    } finally {
                        pdfRenderer.close()
                    }
                    outputFile.delete()

                    val previewList = mutableListOf<Bitmap>()

                    bitmaps.forEach {
                        // Each rendered page is replaced by the view model's trimmed bitmap,
                        // keeping page order.
                        val trimmed = viewModel.trimImage(it)
                        previewList.add(trimmed)
                    }

                    bitmaps.clear()

                    // The names are index-aligned with previewList, one base64 PNG string per
                    // page.
                    val nameList = previewList.map {
                        it.toBase64Png()
                    }

                    // Results are delivered on the main thread, to onPreviewLists when it is
                    // registered and otherwise stored in ApplicationData for later reading.
                    CoroutineScope(Dispatchers.Main).launch {
                        if (ApplicationData.onPreviewLists == null) {
                            ApplicationData.bitmapList = previewList
                            ApplicationData.nameList = nameList
                        } else {
                            ApplicationData.onPreviewLists?.invoke(previewList, nameList)
                        }
                    }

                } catch (e: Exception) {
                    AppLogger.writer.write("error: ${e.localizedMessage}")

                    // Only the size-limit exception maps to FileSizeLimitError; any other failure,
                    // such as an unreadable stream or a corrupt PDF, becomes ImageLoadError.
                    val errorData = when (e) {
                        is ImportException.FileTooLargeException -> PrintError.FileSizeLimitError
                        else -> PrintError.ImageLoadError
                    }

                    // Errors follow the same main-thread rule as results, going through
                    // onDataChanged when it is set and otherwise into labelData.
                    CoroutineScope(Dispatchers.Main).launch {
                        if (ApplicationData.onDataChanged == null) {
                            ApplicationData.labelData = errorData
                        } else {
                            ApplicationData.onDataChanged?.invoke(errorData)
                        }
                    }
                }
            }
        }
    )

    // The picker is launched once each time the flag becomes true, and the result callback
    // resets the flag on every outcome.
    val isPDFSelect = viewModel.isPDFSelect.getStateValue()
    LaunchedEffect(isPDFSelect) {
        if (isPDFSelect) {
            launcher.launch("application/pdf")
        }
    }
}
