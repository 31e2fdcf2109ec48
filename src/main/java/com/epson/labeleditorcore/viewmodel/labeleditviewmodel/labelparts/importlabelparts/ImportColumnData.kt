/*
 * Rows of imported cells, plus whether the first row is a header.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

data class ImportColumnData(
    val rows: List<List<String>>,
    val isHeader: Boolean
)
