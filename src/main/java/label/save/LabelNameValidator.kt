/*
 * Cleans each edit to the label-name field while name input is active. It strips the listed
 * characters, cuts the text to at most 250 graphemes and then to a UTF-8 byte limit, and reports
 * both the raw and the cleaned text to validatedCheck. Edits that arrive while input is inactive
 * are dropped.
 */
package label.save

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import logging.AppLogger
import app.text.TextUtils2 as TextUtils
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class LabelNameValidator(
    private val viewModel: LabelEditViewModel,
    private val labelName: Published<String>,
    private val textFieldState: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    override fun invoke(newTfv: TextFieldValue) {
        when {
            viewModel.isInputLabelName.value -> {
                val previousText = newTfv.text
                labelName.value = TextUtils.removeCharacters(previousText, "\\\\¥¥/:*?\"<>|“”", false)
                labelName.value = TextUtils.substringByGraphemes(
                    s = labelName.value,
                    start = 0,
                    end = minOf(TextUtils.graphemeCount(labelName.value), 250)
                )
                AppLogger.log("###   raw bytes : ${labelName.value.toByteArray().size}   ###")
                labelName.value = TextUtils.truncateToMaxBytes(labelName.value)
                AppLogger.log("###   fixed bytes : ${labelName.value.toByteArray().size}   ###")
                viewModel.validatedCheck(previousText, labelName.value)
                when {
                    // The cleaned text is compared with the untouched input. If cleaning changed
                    // anything, for example a trimmed length, the user's selection and composition
                    // are replaced by a cursor at the end of the cleaned text, stored in both the
                    // field and the view model. Otherwise the edit is kept as typed.
                    newTfv.text != labelName.value -> {
                        val length = labelName.value.length
                        val fixedTfv = TextFieldValue(
                            labelName.value,
                            TextRange(length, length)
                        )
                        textFieldState.value = fixedTfv
                        viewModel.textFieldValue.value = fixedTfv
                    }
                    else -> {
                        textFieldState.value = newTfv
                        viewModel.resetCompositionTextFieldValue(newTfv)
                    }
                }
            }
        }
    }
}
