/*
 * Holds one helper that sets the isLoadingLabelData flag to false; the label list loaders call it
 * once the list is in.
 */
package com.epson.labeleditorcore.viewmodel

//ラベルデータの読み込みが完了していることを伝える
internal fun HomeViewModel.finishLabelDataLoading() {
    this.isLoadingLabelData.value = false
}
