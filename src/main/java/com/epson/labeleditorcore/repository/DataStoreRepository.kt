/*
 * Contract for saving, loading, listing and removing TapeLabel documents, checking existence and
 * reporting free file space, with saving and listing split by DocumentManager.SaveType.
 */
package com.epson.labeleditorcore.repository

import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.entity.TapeLabel

interface DataStoreRepository {
    fun save(type: DocumentManager.SaveType, tapeLabel: TapeLabel, dpi: Int, area: Int, printerName: String): Boolean
    fun load(labelName: String): TapeLabel
    fun isExist(): Boolean
    fun removeLabel(tapeLabel: TapeLabel)
    fun labelList(type: DocumentManager.SaveType): List<TapeLabel>
    fun freeFileSpace(): Int
}
