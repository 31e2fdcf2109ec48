/*
 * Wraps a history tape label as unselected LabelData and appends it to labelDataList.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.entity.TapeLabel

//履歴ラベルを追加する
private fun HomeViewModel.addHistoryLabel(item: TapeLabel) {
    val labelData = LabelData(item, false, this.context)
    // This blanks the caller's TapeLabel itself, since tapeLabel is the same object.
    labelData.tapeLabel.labelName = ""
    this.labelDataList.value += labelData
}
