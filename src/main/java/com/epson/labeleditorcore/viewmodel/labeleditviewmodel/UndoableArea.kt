/*
 * Holds one label-editing state: its parts, the focused subset, rotation, page index, date format,
 * imported column data and the undo counter. createClone gives UndoRedo a copy whose parts and
 * focus list are independent of the source.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel

import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData

class UndoableArea(var labelPartsArray: MutableList<LabelParts> = ArrayList()) : Cloneable {
    var focusedLabelPartsArray = listOf<LabelParts>()
    var dateFormat: String?
    var multiRotation: Float
    var nowPageIndex: Int
    var columnData: ImportColumnData?

    var isMultiFocusMode: Boolean

    /** addHistory／redoで増え、undoで減るカウンタ */
    var undoBufferCount: Int

    init {
        this.labelPartsArray = ArrayList()
        this.dateFormat = null
        this.multiRotation = 0.0f
        this.nowPageIndex = 0
        this.columnData = null
        this.isMultiFocusMode = false
        this.undoBufferCount = 0
    }

    /**
     * Object.clone is shallow, so every field, both lists included, is copied by reference.
     * createClone replaces the two lists afterward.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    fun createClone(): UndoableArea {
        // 初期化処理
        val partsUnDupArray = mutableListOf<LabelParts>()
        // This starts as the same list as focusedLabelPartsArray. The loop only reads and then
        // reassigns it, so the original list is left unchanged.
        var focusedUnDupArray = focusedLabelPartsArray

        for (itemParts in labelPartsArray) {
            // ディープコピーを実行
            val dupParts = itemParts.duplicate(itemParts.viewModel)
            partsUnDupArray.add(dupParts)

            // フォーカス状態をコピー
            val tempArray = mutableListOf<LabelParts>()
            // Each pass swaps entries equal (==) to the current part for its duplicate. Focused
            // items not found in labelPartsArray stay as the original references.
            for (itemFocus in focusedUnDupArray) {
                if (itemFocus == itemParts) {
                    // フォーカスしているアイテムはディープコピーに変更
                    tempArray.add(dupParts)
                } else {
                    tempArray.add(itemFocus)
                }
            }

            // 変更したフォーカス状態を反映
            focusedUnDupArray = tempArray

        }

        val targetClone: UndoableArea = clone() as UndoableArea

        // Fields not reassigned here, such as columnData, stay shared with this instance through
        // the shallow clone.
        targetClone.labelPartsArray = partsUnDupArray
        targetClone.focusedLabelPartsArray = focusedUnDupArray

        return targetClone
    }
}
