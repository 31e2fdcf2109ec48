/*
 * Wraps the platform time picker so callers deal in LocalDateTime values instead of separate hour
 * and minute integers. The factory builds a 24-hour dialog seeded with the initial hour and
 * minute. Both the OK callback and every live change rebuild a LocalDateTime from the initial date
 * plus the picked hour and minute. The subclass forwards each onTimeChanged to onChanged, and
 * cancel and show events are passed on to the optional callbacks together with the dialog.
 */
package com.epson.labeleditorcore.common.util

import android.content.Context
import android.content.DialogInterface
import android.widget.TimePicker
import logging.AppLogger
import java.time.LocalDateTime

class TimePickerDialog(
    context: Context,
    onOk: (TimePicker, Int, Int) -> Unit,
    val onChanged: (TimePicker?, Int, Int) -> Unit,
    initialDateTime: LocalDateTime
) : android.app.TimePickerDialog(
    context,
    onOk,
    initialDateTime.hour,
    initialDateTime.minute,
    true,
) {
    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {
        super.onTimeChanged(view, hourOfDay, minute)
        // Runs only after the base handling, so the callback receives the same hour and minute the
        // dialog has just taken; view may be null.
        onChanged(view, hourOfDay, minute)
    }

    companion object {
        fun create(
            context: Context,
            initialDateTime: LocalDateTime,
            onOk: (dateTime: LocalDateTime) -> Unit,
            onChanged: (dateTime: LocalDateTime) -> Unit,
            onCancelListener: ((dialog: android.app.TimePickerDialog, dialogInterface: DialogInterface) -> Unit)? = null,
            onShowListener: ((dialog: android.app.TimePickerDialog, dialogInterface: DialogInterface) -> Unit)? = null,
        ): android.app.TimePickerDialog {
            val dialog = TimePickerDialog(
                context,
                { _: TimePicker, hour: Int, minute: Int ->
                    AppLogger.logger.info("H:${hour}, M:$minute")
                    // The date always comes from initialDateTime and seconds are fixed at 0, so an
                    // initial value at 09:12:45 with 14:37 picked gives the same day at 14:37:00.
                    onOk(
                        LocalDateTime.of(
                            initialDateTime.year,
                            initialDateTime.month,
                            initialDateTime.dayOfMonth,
                            hour,
                            minute,
                            0
                        )
                    )
                },
                { _: TimePicker?, hour: Int, minute: Int ->
                    AppLogger.logger.info("H:${hour}, M:$minute")
                    onChanged(
                        LocalDateTime.of(
                            initialDateTime.year,
                            initialDateTime.month,
                            initialDateTime.dayOfMonth,
                            hour,
                            minute,
                            0
                        )
                    )
                },
                initialDateTime
            )
            // Both listeners are installed every time; when the optional callback is null the
            // event is simply dropped. The dialog is passed along so callers do not have to cast
            // the DialogInterface.
            dialog.setOnCancelListener {
                onCancelListener?.invoke(dialog, it)
            }
            dialog.setOnShowListener {
                onShowListener?.invoke(dialog, it)
            }

            return dialog
        }
    }
}
