/*
 * Draws a text input bar pinned to the bottom of the screen, with a text field, a placeholder
 * shown while the text is empty, and a Done button, lifted above the soft keyboard by the view
 * model's keyboard height. On every recomposition it works out a keyboard state of Close, Open,
 * Hide or Resume from field focus, keyboard height and the label-printing flag. A lifecycle
 * observer added in a DisposableEffect writes Resume into that same state when the host resumes,
 * and the next recomposition with zero keyboard height turns it back into Close. Done marks the
 * text as confirmed on the view model and then calls tapMargin().
 */
package app.pages.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import app.home.LifecycleObserverDisposable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.modifier.inputFrame
import ui.clickable.clickableNoRipple
import app.text.TextUtils2
import com.epson.labeleditorcore.common.extension.fromType
import app.theme.InputBackgroundColor
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.view.custom.labeleditview.common.KeyBoardState
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

@Composable
fun labelTextInput(
    text: String,
    keyboardType: KeyboardOptions = KeyboardOptions.Default,
    viewModel: LabelEditViewModel,
) {

    // ローカルコンテキスト
    val context = LocalContext.current

    // 文字列検知
    val isTextEmpty = remember { mutableStateOf(text.isEmpty()) }

    // キーボード状態を監視して反映
    val keyboardStateChange = remember { mutableStateOf(KeyBoardState.Close) }
    // キーボードのフォーカス状態(フォーカスがあるかないか)
    val keyboardFocusActive = remember { mutableStateOf(false) }

    // These checks run in composition order, so they re-run whenever focus, keyboard height or the
    // state itself changes, and the first matching branch wins.
    if (keyboardFocusActive.value) {
        // After a resume, the state stays Resume while the keyboard is still up and only falls
        // back to Close once the height reaches 0; for example, Resume with height 0f becomes
        // Close.
        if (viewModel.keyboardHeight.stateValue <= 0f && keyboardStateChange.value == KeyBoardState.Resume) {
            keyboardStateChange.value = KeyBoardState.Close
        } else if (viewModel.keyboardHeight.stateValue > 0f && keyboardStateChange.value != KeyBoardState.Resume) {
            // Any positive height with a non-Resume state means the keyboard is showing, so Close
            // with a height of 300f becomes Open.
            keyboardStateChange.value = KeyBoardState.Open
        } else if (viewModel.keyboardHeight.stateValue <= 0f &&
            keyboardStateChange.value == KeyBoardState.Open &&
            ApplicationData.isLabelPrinting
        ) {
            // This is reached only when the keyboard has gone (height 0f) while the state is Open
            // during label printing; it also turns off the view model's active-text-field flag.
            // Without printing, Open stays Open at height 0f.
            keyboardStateChange.value = KeyBoardState.Hide
            viewModel.isActiveTextField.value = false

        }
    } else {
        // Without focus the state is always forced to Close, including any Resume set by the
        // observer.
        keyboardStateChange.value = KeyBoardState.Close
    }

    // The keyboard height is used directly as dp of bottom padding, and Arrangement.Bottom keeps
    // the bar just above the keyboard, for example 280f gives 280.dp.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = viewModel.keyboardHeight.stateValue.dp),
        verticalArrangement = Arrangement.Bottom,
    ) {

        // The bar grows with its content between 50.5.dp and 132.5.dp high.
        Box(
            modifier = Modifier
                .background(InputBackgroundColor)
                .fillMaxWidth()
                .heightIn(min = 50.5.dp, max = 132.5.dp)
                .inputFrame()
                .padding(horizontal = 20.dp, vertical = 10.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically, // 縦方向の位置を中央に設定
            ) {
                // Weight 1f gives the field all the row width left after the Done text and the
                // 20.dp gap.
                BoxWithConstraints(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    // テキストフィールド
                    LabelTextField(
                        text = text,
                        isShowPlaceHolder = isTextEmpty,
                        isTextFieldFocused = keyboardFocusActive,
                        keyboardOptions = keyboardType,
                        viewModel = viewModel
                    )
                    // Because this is drawn after the field inside the same box, the placeholder
                    // sits on top of the field and lines up with its end.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterEnd,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // テキストフィールドが空のときPlaceholderの表示
                            if (isTextEmpty.value) {
                                Text(
                                    text = TextUtils2.getLocalizedString(
                                        "label_edit_input_text_placeholder",
                                        context
                                    ),
                                    modifier = Modifier.padding(start = 5.dp),
                                    style = TextStyle.fromType(TextStyleType.TextField)
                                )
                            }
                        }
                    }
                }
                // 完了ボタン
                Text(
                    text = TextUtils2.getLocalizedString("common_done", context),
                    modifier = Modifier
                        .clickableNoRipple { // クリックリクエスト
                            // The confirm flag is set first, so it is already true while
                            // tapMargin() runs.
                            viewModel.isTextConfirm.value = true
                            viewModel.tapMargin()

                        },
                    textAlign = TextAlign.Center,
                    style = TextStyle.fromType(TextStyleType.Default)
                )
            }
        }
    }


    // ライフサイクルの監視
    val keyboardStateObserver = remember(viewModel) {
        // Keyed on the view model, so the same observer instance is reused across recompositions
        // and keeps writing to this composable's keyboard state.
        KeyboardStateObserver(keyboardStateChange)
    }
    val lifeCycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so the observer is added again only when the host lifecycle changes.
    DisposableEffect(lifeCycle) {
        lifeCycle.addObserver(keyboardStateObserver)
        // The DisposableEffect block must end with a DisposableEffectResult; this one is built
        // from the same lifecycle and observer that were just added.
        LifecycleObserverDisposable(
            lifeCycle,
            keyboardStateObserver
        )
    }


}
