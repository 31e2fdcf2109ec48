/*
 * A closed set of part kinds a label can hold. Kinds that carry data (barcode type, symbol flag,
 * PDF bitmaps and sources, import option) are data classes, so equal payloads compare equal. The
 * rest are singletons.
 */
package com.epson.labeleditorcore.viewmodel

import android.graphics.Bitmap

import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.AddImportOption

sealed class LabelPartsType {
    object Text : LabelPartsType()
    object Shape : LabelPartsType()
    data class Barcode(val type: BarcodeType) : LabelPartsType()
    data class Image(val isSymbol: Boolean) : LabelPartsType()
    object Frame : LabelPartsType()
    object Date : LabelPartsType()
    data class PDF(val images: List<Bitmap>, val sources: List<String>) : LabelPartsType()
    data class Import(val option: AddImportOption) : LabelPartsType()
    object Numbering: LabelPartsType()
    object Table: LabelPartsType()
}
