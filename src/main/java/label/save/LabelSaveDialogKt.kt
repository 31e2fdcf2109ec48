/*
 * Shows the label save dialog and uses the view model's save pattern to decide whether to ask for
 * a name, ask to overwrite, or save. The dialog is driven by the published isLabelSave flag. The
 * typed name is kept in three places at once (the local field state, viewModel.textFieldValue and
 * labelName), so it survives pauses and recomposition. Confirming a name already in
 * savedLabelNameList switches the pattern to Overwrite, which re-renders the same popup as an
 * overwrite question. Saving goes through saveLabelName or viewModel.saveLocal, and their success
 * callbacks close the dialog.
 */
package label.save

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import logging.AppLogger as LogWriter
import app.text.TextUtils2 as TextUtils
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.fromAttributes
import app.theme.InputBackgroundColor
import app.ui.showConfirmPopup
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LabelSavePattern

/**
 * Renders nothing unless isLabelSave is true; savePattern, read at each recomposition, picks which
 * step the popup shows and what Yes and No do.
 */
@Composable
fun LabelSaveDialog(
    viewModel: LabelEditViewModel,
    labelName: Published<String>,
    isLabelSave: Published<Boolean>
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // The field and the effect that focuses it when the field enters composition share this
    // requester.
    val focusRequester = remember { FocusRequester() }

    if (!isLabelSave.stateValue) return
    // Runs once each time the dialog opens: when labelName is empty and a stored label name
    // exists, labelName is reset to that stored name, so a field the user empties stays empty.
    remember {
        if (ApplicationData.tapeLabel.labelName.length > 0 && labelName.value.isEmpty()) {
            labelName.value = ApplicationData.tapeLabel.labelName
        }
    }

    showConfirmPopup(TextUtils.getLocalizedString("label_edit_save", context),
        content = {
            when (viewModel.savePattern.stateValue) {
                // Overwrite shows only a question; the name being confirmed stays in labelName
                // from the previous step.
                LabelSavePattern.Overwrite -> {
                    Text(
                        TextUtils.getLocalizedString("label_edit_save_overwrite", context),
                        style = TextStyle.fromType(TextStyleType.PopupTextContent)
                    )
                }

                else -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(InputBackgroundColor)
                            .padding(Constants.Dimens.inputPadding),
                        contentAlignment = Alignment.Center
                    ) {
                        // Restores the last text and cursor kept in the view model if it matches
                        // labelName. Otherwise it starts from labelName with the cursor at its end, so
                        // "Label1" gives TextRange(6, 6).
                        val textFieldValue = remember {
                            mutableStateOf(
                                viewModel.textFieldValue.value?.takeIf { it.text == labelName.value }
                                    ?: TextFieldValue(
                                        labelName.value,
                                        labelName.value.length.let { TextRange(it, it) }
                                    )
                            )
                        }
                        // On pause the current text is copied out, so the initializer above can
                        // restore it when the field is composed again. The observer is keyed on
                        // viewModel so the same instance that was added is later removed.
                        val lifecycleObserver = remember(viewModel) {
                            LifecycleEventObserver { _, event ->
                                if (event == Lifecycle.Event.ON_PAUSE) {
                                    viewModel.textFieldValue.value = textFieldValue.value
                                    labelName.value = textFieldValue.value.text
                                }
                            }
                        }
                        val lifecycle = LocalLifecycleOwner.current.lifecycle
                        // Registers the observer and requests focus once per lifecycle owner.
                        // Disposal removes the observer and clears isInputLabelName, so the flag
                        // does not stay true after the field leaves composition.
                        DisposableEffect(lifecycle) {
                            lifecycle.addObserver(lifecycleObserver)
                            focusRequester.requestFocus()
                            onDispose {
                                lifecycle.removeObserver(lifecycleObserver)
                                viewModel.isInputLabelName.value = false
                            }
                        }
                        val textStyleType = TextStyleType.LabelSaveTextField
                        // Each edit is written to all three holders, so pause handling, the
                        // placeholder check and the save callbacks all see the same text. The font
                        // size is the style size plus 16, taken as dp and converted to sp; for
                        // example, 14 becomes 30dp.
                        BasicTextField(
                            value = textFieldValue.value,
                            onValueChange = {
                                textFieldValue.value = it
                                viewModel.textFieldValue.value = it
                                labelName.value = it.text
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focusRequester)
                                .onFocusChanged { viewModel.isInputLabelName.value = it.isFocused },
                            textStyle = TextStyle(
                                fontSize = with(LocalDensity.current) { (textStyleType.fontSize + 16.0f).dp.toSp() },
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Left
                            ),
                            keyboardActions = KeyboardActions(onDone = {
                                viewModel.isInputLabelName.value = false
                                focusManager.clearFocus()
                            }),
                            singleLine = true
                        )
                        // 未入力時はデフォルトのラベル名をプレースホルダーとして表示
                        if (textFieldValue.value.text.isEmpty()) {
                            // Drawn after the field in the same Box, so it overlays the empty
                            // field at half opacity.
                            Text(
                                viewModel.defaultLabelName.stateValue,
                                Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Left,
                                style = TextStyle.fromAttributes(
                                    textStyleType.fontSize,
                                    textStyleType.color.copy(alpha = 0.5f),
                                    textStyleType.isBold
                                )
                            )
                        }
                    }
                }
            }
        },
        onCancel = {
            LogWriter.log(viewModel.savePattern.toString())

            when (viewModel.savePattern.value) {
                // Declining an overwrite returns to the name-entry step as LoadNew rather than
                // closing the dialog.
                LabelSavePattern.Overwrite -> {
                    viewModel.savePattern.value = LabelSavePattern.LoadNew
                }
                else -> {
                    // In any other step No closes the dialog; in both cases labelName is then
                    // reset to the stored label name, dropping the typed text.
                    isLabelSave.value = false
                }
            }
            labelName.value = ApplicationData.tapeLabel.labelName
            viewModel.isInputLabelName.value = false
            LogWriter.log(viewModel.savePattern.toString())
        },
        onOk = {
            LogWriter.log("savePattern: ${viewModel.savePattern.value}, labelName: ${labelName.value}")
            when (viewModel.savePattern.value) {
                // A duplicate name only switches to the overwrite question; nothing is saved until
                // Yes is pressed again.
                LabelSavePattern.New -> {
                    if (containsSavedLabelName(viewModel, labelName)) {
                        viewModel.savePattern.value = LabelSavePattern.Overwrite
                    } else {
                        var success = true
                        // The callback runs only after a successful save. It moves to LoadNew,
                        // closes the dialog and syncs labelName with the stored name, which is the
                        // default name when the input was empty.
                        saveLabelName(
                            labelName, viewModel, true
                        ) {
                            viewModel.savePattern.value = LabelSavePattern.LoadNew
                            isLabelSave.value = false
                            success = false

                            labelName.value = ApplicationData.tapeLabel.labelName
                        }
                    }
                }

                // Saves without checking the list again, because the duplicate was found in the
                // step that led here.
                LabelSavePattern.Overwrite -> {
                    var success = true
                    saveLabelName(
                        labelName, viewModel, true
                    ) {
                        viewModel.savePattern.value = LabelSavePattern.LoadNew
                        isLabelSave.value = false
                        success = false
                    }
                }

                // An unchanged name is saved directly through saveLocal, skipping saveLabelName
                // and the duplicate check; a changed name goes through the same check as New.
                LabelSavePattern.LoadNew -> {
                    // ここが直接保存
                    if (ApplicationData.tapeLabel.labelName == labelName.value) {
                        // 同じ場合は上書き
                        viewModel.saveLocal({
                            isLabelSave.value = false
                        })
                    } else {
                        // 変更された場合、存在チェック
                        if (containsSavedLabelName(viewModel, labelName)) {
                            viewModel.savePattern.value = LabelSavePattern.Overwrite
                        } else {
                            var success = true
                            // Unlike the New branch, the pattern stays LoadNew after this save.
                            saveLabelName(labelName, viewModel, true) {
                                isLabelSave.value = false
                                success = false
                                labelName.value = ApplicationData.tapeLabel.labelName
                            }
                        }
                    }
                }

                else -> {}
            }
            viewModel.isInputLabelName.value = false
        },
        onDismiss = {
            viewModel.isInputLabelName.value = false
            focusManager.clearFocus()
        },
        offsetY = viewModel.keyboardHeight.stateValue
    )
}

/**
 * Returns true when labelName equals any entry of savedLabelNameList, compared case-sensitively
 * with ==; an empty list gives false. map is used only to iterate, and its result is discarded.
 */
fun containsSavedLabelName(viewModel: LabelEditViewModel, labelName: Published<String>): Boolean {
    var contains = false
    viewModel.getSavedLabelNameList().map { savedLabelName ->
        if (savedLabelName == labelName.value) {
            contains = true
        }
    }
    return contains
}

/**
 * Copies the input into the stored label name, falling back to viewModel.defaultLabelName when the
 * input is empty. When isSave is true it also persists the label with saveLocal; when isSave is
 * false only the stored name changes.
 */
fun saveLabelName(
    labelName: Published<String>,
    viewModel: LabelEditViewModel,
    isSave: Boolean,
    onSaved: () -> Unit
) {
    // Captured before anything changes, so the failure callback can put it back.
    val previousLabelName = ApplicationData.tapeLabel.labelName
    if (labelName.value.trim().length == 0) {
        ApplicationData.tapeLabel.labelName = ""
    }
    // An input such as "Label1" is stored as typed; an empty input is replaced by the default name
    // in the next step.
    ApplicationData.tapeLabel.labelName = labelName.value
    // 未入力の場合はデフォルトのラベル名で保存
    if (labelName.value.isEmpty()) {
        ApplicationData.tapeLabel.labelName = viewModel.defaultLabelName.value
    }
    LogWriter.log("$isSave ${viewModel.savePattern.value} ${ApplicationData.tapeLabel.labelName}")
    if (isSave) {
        viewModel.saveLocal({
            // onSaved runs first, so if it rewrites labelName, as the New branch does, that value
            // is what the stored name ends up as.
            onSaved()
            ApplicationData.tapeLabel.labelName = labelName.value
        }, {
            // 失敗時は入力前のラベル名に戻す
            labelName.value = previousLabelName
            // On failure, labelName and the stored name both revert to the stored name captured at
            // entry, not to the default name.
            ApplicationData.tapeLabel.labelName = labelName.value
        })
    }
}
