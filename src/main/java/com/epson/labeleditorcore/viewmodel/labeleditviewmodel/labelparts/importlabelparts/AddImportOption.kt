/*
 * Holds the data attribute chosen for an imported item together with a barcode type that may be
 * null.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DataAttr

data class AddImportOption(
    val dataAttr: DataAttr,
    val barcodeType: BarcodeType?
)
