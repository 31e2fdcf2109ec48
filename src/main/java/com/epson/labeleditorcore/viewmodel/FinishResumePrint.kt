/*
 * Finishes a resume request by clearing loading and rejecting unsupported tape, then sends the
 * resume command in resumePrint's callback only when the reported tape width matches the first
 * label's.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import app.printer.error.PrintError

fun PrintPreviewViewModel.finishResumePrint(
    isNotSupportedTape: Boolean,
    context: Context
) {
    isLoading().value = false

    // テープ不一致の時はエラー表示
    if (isNotSupportedTape) {
        applicationError.setValue(PrintError.TapeNotCompatibleError)
        return
    }
    // When labelDatas is null, falls back to a one-item list holding ApplicationData.tapeLabel.
    var labels: List<TapeLabel> = labelDatas ?: emptyList()
    if (labelDatas == null) {
        labels += ApplicationData.tapeLabel
    }
    resumePrint(context) {
        val mmWidth: Double = it.width.mm()
        val kind: TapeKind = it.kind.kind() ?: TapeKind.tape
        // The widths must match exactly as Doubles, so 12.0 against 12.0 resumes and 12.0 against
        // 9.0 raises the width error.
        if (labels[0].labelEntity.tapeWidth == mmWidth ) {
            printPreviewUseCase.printerRepository.sendResumeCommand()
        } else {
            // テープの幅が一致しない場合は、テープ幅違いエラーメッセージを出力
            this.tapeWidthError(context, mmWidth, kind)
        }
    }
}
