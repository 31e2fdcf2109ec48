/*
 * Turns each decoded frame into a new barcode part on the label. barcodeResult checks the result
 * in order: not null, a supported format, non-null text, then the length limit. Each failure
 * raises a ScanException. A valid result is added only while scanFlag is true, and every exception
 * goes to showScanError with a message key chosen by its type.
 */
package app.scan

import androidx.compose.runtime.MutableState
import app.text.graphemeCount
import logging.AppLogger
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DatamatrixShape
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LabelPartsType
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.CompoundBarcodeView

/** Adds a barcode part to the label from a decoded [BarcodeResult] */
class ScanResultCallback(
    private val viewModel: LabelEditViewModel,
    private val scanFlag: MutableState<Boolean>,
    private val barcodeView: CompoundBarcodeView,
    private val isNavigationActive: Published<Boolean>,
    private val capture: CaptureManager,
) : BarcodeCallback {
    override fun barcodeResult(result: BarcodeResult?) {
        try {
            if (result == null) {
                throw ScanException.EmptyResultException
            }

            // Formats without a label barcode type map to null, and the elvis turns that null into
            // UnsupportedFormatException. For example, PDF_417 ends with the format message key,
            // while CODABAR becomes nw7.
            val barcodeType = when (result.barcodeFormat!!) {
                BarcodeFormat.QR_CODE -> BarcodeType.qrcode
                BarcodeFormat.AZTEC -> null
                BarcodeFormat.CODABAR -> BarcodeType.nw7
                BarcodeFormat.CODE_39 -> BarcodeType.code39
                BarcodeFormat.CODE_93 -> null
                BarcodeFormat.CODE_128 -> BarcodeType.code128
                BarcodeFormat.DATA_MATRIX -> BarcodeType.datamatrix
                BarcodeFormat.EAN_8 -> BarcodeType.jan8
                BarcodeFormat.EAN_13 -> BarcodeType.jan13
                BarcodeFormat.ITF -> BarcodeType.itf
                BarcodeFormat.MAXICODE -> null
                BarcodeFormat.PDF_417 -> null
                BarcodeFormat.RSS_14 -> null
                BarcodeFormat.RSS_EXPANDED -> null
                BarcodeFormat.UPC_A -> BarcodeType.upca
                BarcodeFormat.UPC_E -> BarcodeType.upce
                BarcodeFormat.UPC_EAN_EXTENSION -> null
            } ?: throw ScanException.UnsupportedFormatException

            val resultText = result.text ?: throw ScanException.EmptyResultException
            // The limit depends on both the type and the text. Data Matrix is measured as the
            // square shape; other types pass no shape.
            val maxDigitsNumber = viewModel.getBarcodeDigitsNumber(barcodeType, resultText, if (barcodeType == BarcodeType.datamatrix) DatamatrixShape.square else null)

            // Length is counted in graphemes, so a 30-grapheme text against a limit of 20 throws
            // MaxValueException.
            if (result.text.graphemeCount() > maxDigitsNumber) {
                throw ScanException.MaxValueException
            }

            // The first accepted result clears scanFlag and pauses the view, so further frames
            // decoded before the pause add nothing.
            if (scanFlag.value) {
                scanFlag.value = false
                barcodeView.pause()
                viewModel.addBarcodeParts(LabelPartsType.Barcode(barcodeType!!), resultText)
                ApplicationData.isPrinting = true
                isNavigationActive.value = false
                AppLogger.writer.log(
                    "Scanned !\nFormat: ${result.barcodeFormat.name}\nContents: $resultText",
                )
            }
        } catch (e: Exception) {
            // Any other exception, including one thrown while computing the limit or adding the
            // part, falls to the generic input error key. In every case the error pauses the
            // capture until its action runs.
            showScanError(
                scanFlag = scanFlag,
                viewModel = viewModel,
                message = when (e) {
                    is ScanException.UnsupportedFormatException -> {
                        "view_error_barcode_scan_format_message"
                    }
                    is ScanException.MaxValueException -> {
                        "view_error_barcode_scan_max_value_message"
                    }
                    else -> {
                        "view_error_input_error"
                    }
                },
                capture = capture,
            )
        }
    }
}
