/*
 * Lets the user pick a spreadsheet or CSV file and turns it into ImportData for the label editor.
 * The picker opens while the view model's import-select flag is set. When a file is chosen, the
 * flag is cleared, the loading flags are raised, and parsing runs on a background dispatcher. An
 * xlsx file fills a grid from its first sheet, while a CSV file is parsed twice, once split by
 * comma and once by tab. Results and failures go back on the main dispatcher through
 * ApplicationData callbacks, or are stored there when no callback is set.
 */
package app.labelimport

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import app.text.getFileName
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.SeparatedType
import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import com.opencsv.enums.CSVReaderNullFieldIndicator
import java.io.InputStreamReader
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.WorkbookFactory

@Composable
fun showImportPicker(viewModel: LabelEditViewModel) {
    val context = LocalContext.current
    // The parsing branches fill these grids, and each branch sets only its own. setting stays None
    // unless the file is CSV.
    var sorce =
        mutableListOf<MutableList<String>>()
    var comma =
        mutableListOf<MutableList<String>>()
    var tab = mutableListOf<MutableList<String>>()
    var setting = SeparatedType.None
    val csvToList = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            viewModel.isLoading.value = true
            viewModel.isFileReading.value = true
            viewModel.isImportSelect.value = false
            val fileName = uri.getFileName(context)
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    // The extension is the text after the last dot and is matched
                    // case-sensitively, so labels.v2.csv takes the CSV branch while LABELS.XLSX
                    // throws.
                    when (fileName.split(".").last()) {
                        "xlsx" -> {
                            val contentResolver = context.contentResolver
                            val inputStream = contentResolver?.openInputStream(
                                uri
                            )
                            val workbook = inputStream.use { WorkbookFactory.create(it) }
                            try {
                            val sheet: Sheet = workbook.getSheetAt(0)
                            // The first pass finds the highest column index of any row's last
                            // cell. A row whose lastCellNum is 5 gives index 4, so the grid
                            // becomes five columns wide.
                            var maxColumnCount = 0
                            if (sheet.lastRowNum >= 0) {
                                for (row in 0..sheet.lastRowNum) {
                                    val excelRow: Row? = sheet.getRow(row)
                                    if (excelRow != null && excelRow.lastCellNum > 0) {
                                        val lastCell: Cell = excelRow.getCell(excelRow.lastCellNum - 1)
                                        maxColumnCount = maxOf(maxColumnCount, lastCell.columnIndex)
                                    }
                                }
                            }
                            // Sheet contents are capped at 1098 rows and 256 columns
                            val rowCount = minOf((sheet.lastRowNum) + 1, 1098)
                            // Every row gets the same width. For example, lastRowNum 1500 and
                            // maxColumnCount 300 give 1098 rows of 256 empty strings.
                            val initialSorce = List(rowCount) {
                                val columnCount = minOf(maxColumnCount + 1, 256)
                                MutableList(columnCount) { "" }
                            }
                            sorce = initialSorce.toMutableList()
                            if (sheet.lastRowNum >= 0) {
                                // The second pass copies values into the grid, and rows or cells
                                // missing from the sheet stay empty strings.
                                for (row in 0..sheet.lastRowNum) {
                                    val excelRow: Row? = sheet.getRow(row)
                                    if (excelRow != null) {
                                        val numberOfCells = excelRow.lastCellNum
                                        if (numberOfCells > 0) {
                                            for (cellNum in 0..<numberOfCells) {
                                                val cell: Cell? = excelRow.getCell(cellNum)
                                                if (cell != null) {
                                                    when (cell.cellType) {
                                                        CellType.STRING -> {
                                                            sorce.setCellValue(cell, cell.stringCellValue)
                                                        }
                                                        CellType.NUMERIC -> {
                                                            // Whole numbers drop the fraction, so 12.0 becomes
                                                            // 12 while 12.5 stays 12.5.
                                                            val cellValue = if (cell.numericCellValue % 1 == 0.0) {
                                                                cell.numericCellValue.toLong().toString()
                                                            } else {
                                                                cell.numericCellValue.toString()
                                                            }
                                                            sorce.setCellValue(cell, cellValue)
                                                        }
                                                        else -> {
                                                            // Any other cell type, such as blank, boolean or
                                                            // formula, is skipped, so that cell stays empty.
                                                            continue
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            } finally {
                                workbook.close()
                            }
                        }
                        "csv" -> {
                            // Parsing with both separators lets ImportData offer either split,
                            // with comma selected first.
                            comma = context.csvToList(uri, SeparatedType.Comma)
                            tab = context.csvToList(uri, SeparatedType.Tab)
                            setting = SeparatedType.Comma
                        }
                        else -> {
                            // Any other extension goes straight to the failure path below.
                            throw Exception()
                        }
                    }
                    // For CSV the comma grid is the initial source. For xlsx comma is empty, so
                    // the sheet grid is used instead.
                    val data = ImportData(
                        fileName,
                        convertedData = comma.ifEmpty { sorce },
                        convertedDataComma = comma,
                        convertedDataTab = tab,
                    )
                    // State values and ApplicationData are touched only on the main dispatcher.
                    CoroutineScope(Dispatchers.Main).launch {
                        data.separatedType.value = setting
                        data.hasData.value = true
                        // A registered onImportData handler receives the data. If none is set, the
                        // data is stored in ApplicationData.importData for later pickup.
                        ApplicationData.onImportData?.let { it(data) }
                            ?: run {
                                ApplicationData.importData = data
                            }
                    }
                } catch (e: Exception) {
                    // Any exception while reading or parsing lands here. onImportDone is called if
                    // set; otherwise isImporting is set true.
                    CoroutineScope(Dispatchers.Main).launch {
                        ApplicationData.onImportDone?.let { it() }
                            ?: run {
                                ApplicationData.isImporting = true
                            }
                    }
                }
            }
        } else {
            // Clearing the flag on cancel keeps the picker from relaunching on the next
            // composition.
            viewModel.isImportSelect.value = false
        }
    }
    // The picker launches once each time the flag becomes true, and the result callback
    // clears the flag.
    val isImportSelect = viewModel.isImportSelect.getStateValue()
    LaunchedEffect(isImportSelect) {
        if (isImportSelect) {
            csvToList.launch(
                arrayOf(
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/csv",
                    "text/comma-separated-values"
                )
            )
        }
    }
}

/**
 * Reads a CSV document into rows of strings using the given separator, capped at 1098 rows of 256
 * fields. It then empties results that look blank and drops a last row whose width differs from
 * the first.
 */
fun Context.csvToList(uri: Uri, type: SeparatedType): MutableList<MutableList<String>> {
    val contentResolver = this.contentResolver
    val eis = contentResolver?.openInputStream(uri)
    val eisr = InputStreamReader(eis)
    // Comma or tab separates fields. Quoted fields may contain separators and backslash escapes,
    // and leading whitespace is dropped.
    val csvSetting =
        CSVParserBuilder()
            .withSeparator(if (type == SeparatedType.Comma) '\u002C' else '\u0009')
            .withQuoteChar('\u0022')
            .withEscapeChar('\u005C')
            .withStrictQuotes(false)
            .withIgnoreLeadingWhiteSpace(true)
            .withIgnoreQuotations(false)
            .withFieldAsNull(CSVReaderNullFieldIndicator.NEITHER)
            .withErrorLocale(Locale.getDefault())
            .build()
    // NEITHER keeps empty fields as empty strings rather than null, so the string handling below
    // never meets null.
    val csvReaderBuilder = CSVReaderBuilder(eisr)
        .withFieldAsNull(CSVReaderNullFieldIndicator.NEITHER)
        .withErrorLocale(Locale.getDefault())
    val csvReader = csvReaderBuilder
        .withCSVParser(csvSetting)
        .build()
    var cnt = 0
    val list = csvReader.use { buildList {
        while (true) {
            val strLine = csvReader.readNext()?.toList()
            // Reading stops at the end of input or once 1098 rows have been added, and the row
            // read at that point is discarded.
            if (strLine == null || cnt >= 1098) { break }
            strLine?.let {
                val strList = it.map { str -> str.replace("\uFEFF", "") }
                // Rows wider than 256 fields are cut, so a row of 300 fields keeps its first 256.
                add(strList.subList(0, strList.size.coerceAtMost(256)).toMutableList())
            }
            cnt++
        }
    } }
    eisr.close()
    csvReader.close()
    var result = list.toMutableList()
    // cnt and list both count the rows read, so this guard skips only an empty file.
    if (cnt != 0 && list.isNotEmpty()) {
        // A first row with no fields, or a file whose only row is a single empty field, yields an
        // empty result.
        if (list[0].isEmpty()) {
            result = mutableListOf()
        } else if (list.size == 1 && list[0].size == 1 && list[0][0] == "") {
            result = mutableListOf()
        } else if (list[list.size - 1].size != list[0].size) {
            // A trailing row whose width differs from the first row is dropped
            result.removeLast()
        }
    }
    return result
}

/**
 * Writes a cell's text into the grid at its row and column index. Cells beyond 1098 rows or 256
 * columns are ignored, matching the grid's size caps.
 */
fun MutableList<MutableList<String>>.setCellValue(cell: Cell, cellValue: String) {
    if (cell.columnIndex < 256 && cell.rowIndex < 1098) {
        this[cell.rowIndex][cell.columnIndex] = cellValue
    }
}
