/*
 * Wraps the platform date picker dialog so that each date change also reaches an extra callback.
 * create() turns the picker's zero-based month into a LocalDateTime that keeps the initial hour
 * and minute, with seconds set to 0. The OK and change callbacks log the chosen date before
 * forwarding it. Optional cancel and show listeners run with the dialog as receiver.
 */
package com.epson.labeleditorcore.common.util

import android.content.Context
import android.content.DialogInterface
import android.widget.DatePicker
import logging.AppLogger
import java.time.LocalDateTime

/**
 * The platform picker counts months from 0 while LocalDateTime counts from 1, hence monthValue - 1
 * here and month + 1 in create().
 */
class DatePickerDialog(
    context: Context,
    onOk: (view: DatePicker, year: Int, month: Int, day: Int) -> Unit,
    val onChanged: (view: DatePicker, year: Int, month: Int, day: Int) -> Unit,
    initialDateTime: LocalDateTime
): android.app.DatePickerDialog(context, onOk, initialDateTime.year, initialDateTime.monthValue - 1, initialDateTime.dayOfMonth) {

    override fun onDateChanged(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        super.onDateChanged(view, year, month, dayOfMonth)

        onChanged(view, year, month, dayOfMonth)
    }

    companion object {

        fun create(
            context: Context,
            initialDateTime: LocalDateTime,
            onOk: (dateTime: LocalDateTime) -> Unit,
            onChanged: (dateTime: LocalDateTime) -> Unit,
            onCancelListener: ((dialog: android.app.DatePickerDialog, dialogInterface: DialogInterface) -> Unit)? = null,
            onShowListener: ((dialog: android.app.DatePickerDialog, dialogInterface: DialogInterface) -> Unit)? = null,
        ): android.app.DatePickerDialog {
            return DatePickerDialog(
                context,
                { _, year, month, dayOfMonth ->
                    AppLogger.writer.write("Y:$year, M:${month+1}, D:$dayOfMonth")
                    onOk(LocalDateTime.of(year, month+1, dayOfMonth, initialDateTime.hour, initialDateTime.minute, 0))
                },
                { _, year, month, dayOfMonth ->
                    AppLogger.writer.write("Y:$year, M:${month+1}, D:$dayOfMonth")
                    onChanged(LocalDateTime.of(year, month+1, dayOfMonth, initialDateTime.hour, initialDateTime.minute, 0))
                },
                initialDateTime
            ).also { dialog ->
                dialog.setOnCancelListener { onCancelListener?.invoke(dialog, it) }
                dialog.setOnShowListener { onShowListener?.invoke(dialog, it) }
            }
        }
    }
}
