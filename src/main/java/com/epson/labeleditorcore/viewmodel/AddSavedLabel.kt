/*
 * Appends a saved tape label to labelDataList as unselected LabelData, keeping its name.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.entity.TapeLabel

//保存ラベルを追加する
private fun HomeViewModel.addSavedLabel(item: TapeLabel) {
    val labelData = LabelData(item, false, this.context)
    this.labelDataList.value += labelData
}
