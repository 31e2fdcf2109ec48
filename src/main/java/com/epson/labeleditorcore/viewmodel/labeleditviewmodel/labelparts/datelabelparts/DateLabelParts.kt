/*
 * A label part that shows a stored date-time rendered through a format string, rebuilding its text
 * whenever either value changes. Double-tapping copies the stored date into the view model's
 * inputDateTime and opens a date or time picker chosen from which parts the format produced.
 * Picker edits go only to inputDateTime. OK copies that value back into date, dismisses the dialog
 * kept in viewModel.datePickerDialog and notifies the view model, while cancel only dismisses. The
 * view model's isActiveTimePicker flag records that the time step is showing, so a recreated
 * picker stays on the time picker.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts

import android.app.AlertDialog

import logging.AppLogger

import com.epson.labeleditorcore.common.util.DatePickerDialog
import com.epson.labeleditorcore.common.util.DateUtil
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.TimePickerDialog
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts

import app.text.TextUtils2 as LocalizedStrings

import java.time.LocalDateTime

class DateLabelParts(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    isFocus: Boolean,
    rotation: Float,
    isMirrorHorizontal: Boolean,
    isMirrorVertical: Boolean,
    isLocked: Boolean,
    fontName: String,
    fontSize: Float,
    charSpacing: Float,
    lineSpacing: Float,
    isBold: Boolean,
    isItalic: Boolean,
    isUnderline: Boolean,
    isInvert: Boolean,
    isVertical: Boolean,
    textAlign: TextAlign,
    date: LocalDateTime,
    format: String,
    viewModel: LabelEditViewModel
) : TextLabelParts(
    x, y, width, height, isFocus, rotation, isMirrorHorizontal, isMirrorVertical, isLocked, "",
    fontName, fontSize, charSpacing, lineSpacing, isBold, isItalic, isUnderline, isInvert, isVertical, textAlign,
    viewModel
) {

    /**
     * The callback reruns updateText whenever this value is set, so assigning a new date also
     * restretches the label.
     */
    val date = Published<LocalDateTime>(date) { _, _, _ -> updateText() }
    val originalFormat = Published<String>(format) { _, _, _ -> updateText() }
    /**
     * The date and time halves of the formatted output are kept apart because createPicker picks
     * the dialog type from which halves are present. They start empty until updateText or
     * confirmDateTime fills them.
     */
    private val dateString = Published("")
    private val timeString = Published("")

    fun showDialog() {
        createPicker()?.also {
            it.show()
            // The dialog is stored on the view model so that onOk and onCanceled can later dismiss
            // it through the cast.
            viewModel.datePickerDialog.value = it
        }
    }

    /**
     * The two halves are joined with no separator. For example, "2024/05/01" and "" give just the
     * date. The label length is then stretched to fit the new text.
     */
    fun updateText() {
        AppLogger.d("updateText()")
        DateUtil.formatDateAndTime(originalFormat.value, date.value).let {
            dateString.value = it.first
            timeString.value = it.second
        }
        text.value = dateString.value + timeString.value
        viewModel.stretchLabelLength()
    }

    /**
     * Setting date fires updateText through its callback. The halves are then assigned again from
     * the same format and date.
     */
    private fun confirmDateTime() {
        date.value = viewModel.inputDateTime
        DateUtil.formatDateAndTime(originalFormat.value, date.value).let {
            dateString.value = it.first
            timeString.value = it.second
        }
    }

    // While a time picker is active, the date and date-time modes show the time picker as well
    private fun createPicker(): AlertDialog? {
        // Both labels are fetched once and applied to every dialog built below, inside the
        // trailing lambda that receives the dialog.
        val okText = LocalizedStrings.getLocalizedString("common_ok", viewModel.context)
        val cancelText = LocalizedStrings.getLocalizedString("common_cancel", viewModel.context)
        // A null mode returns no dialog, so showDialog then shows and stores nothing.
        return when (PickerMode.fromDateTimeFormat(dateString.value, timeString.value)) {
            PickerMode.Time -> {
                viewModel.isActiveTimePicker.value = true
                TimePickerDialog.create(viewModel.context, viewModel.inputDateTime, { onOk() }, { onChanged(it) }, { _, _ -> onCanceled() }) { self, _ ->
                    self.getButton(AlertDialog.BUTTON_POSITIVE).text = okText
                    self.getButton(AlertDialog.BUTTON_NEGATIVE).text = cancelText
                }
            }
            PickerMode.Date -> {
                if (viewModel.isActiveTimePicker.value) {
                    viewModel.isActiveTimePicker.value = true
                    TimePickerDialog.create(viewModel.context, viewModel.inputDateTime, { onOk() }, { onChanged(it) }, { _, _ -> onCanceled() }) { self, _ ->
                        self.getButton(AlertDialog.BUTTON_POSITIVE).text = okText
                        self.getButton(AlertDialog.BUTTON_NEGATIVE).text = cancelText
                    }
                } else
                    DatePickerDialog.create(viewModel.context, viewModel.inputDateTime, { onOk() }, { onChanged(it) }, { _, _ -> onCanceled() }) { self, _ ->
                        self.getButton(AlertDialog.BUTTON_POSITIVE).text = okText
                        self.getButton(AlertDialog.BUTTON_NEGATIVE).text = cancelText
                    }
            }
            // Date-time formats use two steps, first a date picker and then a time picker, unless
            // the time step is already active.
            PickerMode.DateTime -> {
                if (viewModel.isActiveTimePicker.value) {
                    viewModel.isActiveTimePicker.value = true
                    TimePickerDialog.create(viewModel.context, viewModel.inputDateTime, { onOk() }, { onChanged(it) }, { _, _ -> onCanceled() }) { self, _ ->
                        self.getButton(AlertDialog.BUTTON_POSITIVE).text = okText
                        self.getButton(AlertDialog.BUTTON_NEGATIVE).text = cancelText
                    }
                } else
                    // Confirming the date opens the time picker
                    DatePickerDialog.create(viewModel.context, viewModel.inputDateTime, {
                        TimePickerDialog.create(viewModel.context, viewModel.inputDateTime, { onOk() }, { time -> onChanged(time) }, { _, _ -> onCanceled() }) { self, _ ->
                            self.getButton(AlertDialog.BUTTON_POSITIVE).text = okText
                            self.getButton(AlertDialog.BUTTON_NEGATIVE).text = cancelText
                        }.also {
                            // The time dialog replaces the date dialog in datePickerDialog, so OK
                            // and cancel on the time step dismiss this dialog.
                            it.show()
                            viewModel.datePickerDialog.value = it
                            viewModel.isActiveTimePicker.value = true
                        }
                    }, { onChanged(it) }, { _, _ -> onCanceled() }) { self, _ ->
                        self.getButton(AlertDialog.BUTTON_POSITIVE).text = okText
                        self.getButton(AlertDialog.BUTTON_NEGATIVE).text = cancelText
                    }
            }
            null -> null
        }
    }

    /**
     * The stored date is left untouched. Any edits in inputDateTime are overwritten by the next
     * doubleTapAction.
     */
    private fun onCanceled() {
        viewModel.isActiveDatePicker.value = false
        (viewModel.datePickerDialog.value as AlertDialog).dismiss()
        viewModel.isActiveTimePicker.value = false
    }

    private fun onChanged(dateTime: LocalDateTime) {
        // This only buffers the pick. The label itself changes only when onOk runs.
        viewModel.inputDateTime = dateTime
    }

    /**
     * The date is confirmed before changeProperty, so the property change already sees the new
     * date and text.
     */
    private fun onOk() {
        confirmDateTime()
        viewModel.isActiveDatePicker.value = false
        (viewModel.datePickerDialog.value as AlertDialog).dismiss()
        viewModel.changeProperty()
        viewModel.isActiveTimePicker.value = false
    }

    override fun duplicate(viewModel: LabelEditViewModel): LabelParts {
        // The base class receives empty text, so the copy calls updateText to rebuild its text
        // from the copied date and format.
        return DateLabelParts(
            x.value, y.value, width.value, height.value, isFocus.value, rotation.value,
            isMirrorHorizontal.value, isMirrorVertical.value, isLocked.value, fontName.value,
            fontSize.value, charSpacing.value, lineSpacing.value,
            isBold.value, isItalic.value, isUnderline.value, isInvert.value, isVertical.value,
            textAlign.value,
            date.value, originalFormat.value, viewModel
        ).also { it.updateFontName(); it.updateText() }
    }

    /**
     * The part always counts as non-empty, even while its text is still the empty initial value.
     */
    override fun isEmpty(): Boolean = false

    override fun doubleTapAction() {
        AppLogger.d("doubleTapAction()")
        // Seeding inputDateTime with the stored date makes the picker open at the label's current
        // value, not at a leftover earlier pick.
        viewModel.isActiveDatePicker.value = true
        viewModel.inputDateTime = date.value
        showDialog()
    }
}
