/*
 * Builds the localized tape-width mismatch message and publishes it as a PrintTapeWidthError on
 * the view model's applicationError. The current width is held in a shared Ref, so the message
 * uses whatever value the Ref holds when invoke runs.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context
import app.printer.error.PrintError
import app.text.TextUtils2
import com.epson.labeleditorcore.common.util.SupportedUnit
import kotlin.jvm.internal.Ref

/**
 * テープ幅エラーのメッセージを生成して[PrintPreviewViewModel]のapplicationErrorに設定する
 */
internal class PrintPreviewTapeWidthError(
    private val context: Context,
    private val entityWidthString: String,
    private val unit: SupportedUnit,
    private val currentWidthString: Ref.ObjectRef<String>,
    private val viewModel: PrintPreviewViewModel,
) {
    /**
     * The format string receives two arguments, each suffixed with unit.rawValue: the label's
     * width first, then the current tape width read from currentWidthString.element.
     */
    fun invoke() {
        // エラーメッセージ生成
        val message =
            String.format(
                TextUtils2.getLocalizedString(
                    key = "view_error_tape_width_message",
                    context = context,
                ),
                entityWidthString + unit.rawValue,
                currentWidthString.element + unit.rawValue,
            )
        viewModel.applicationError.value = PrintError.PrintTapeWidthError(message)
    }
}
