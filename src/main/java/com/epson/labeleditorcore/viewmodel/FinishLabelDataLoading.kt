/*
 * Holds one helper that sets the isLoadingLabelData flag to false.
 */
package com.epson.labeleditorcore.viewmodel

//ラベルデータの読み込みが完了していることを伝える
private fun HomeViewModel.finishLabelDataLoading() {
    this.isLoadingLabelData.value = false
}
