/*
 * Builds the print preview screen for a PrintPreviewViewModel: a preview canvas, the print
 * settings and a one-button print toolbar sit under a navigation bar, and dispose, progress, error
 * and loading layers are stacked over them in one Box. The system back button and lifecycle events
 * go to the view model, and user input goes back to it as calls or action objects. Keyboard
 * height, errors, the dispose prompt and loading come from the view model, so the layout follows
 * its state.
 */
package app.labeledit.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel
import com.epson.labeleditormobile.R
import app.text.TextUtils2.Companion.getLocalizedString
import app.ui.ButtonContent
import app.ui.renderToolbarButtons
import app.ui.NavigationBar
import ui.clickable.clickableNoRipple
import app.theme.PreviewBackgroundColor
import label.save.showDisposeDialog
import printpreview.PrintPreviewCanvas
import printpreview.PrintProgressOverlay
import printpreview.PrintSettingScreen
import app.printer.error.PrintError
import app.ui.MessageDialog
import app.ui.LoadingIndicator
import kotlin.math.max

@Composable
fun showPrintPreview(viewModel: PrintPreviewViewModel) {

    val context = LocalContext.current
    // The status bar height plus 44 becomes the top padding of the content column, which leaves
    // room for the navigation bar drawn later in the same Box.
    val statusHeight = ScreenUtil.getStatusBarHeight(context).toFloat()

    //システムのバックボタンが押されたときの処理
    //Androidのシステムバックボタンが押されたときにどう振る舞うかを定義するBackHandler
    BackHandler(true) { viewModel.backHandler() }

    // ライフサイクル イベントの監視
    val observer = remember(viewModel) { PrintPreviewLifecycleObserver(viewModel) }
    // The observer is remembered per view model, so the instance removed on dispose is the one
    // that was added.
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // Keyed on the lifecycle, so a new lifecycle owner detaches the observer from the old
    // lifecycle before attaching it to the new one, and leaving the screen removes it.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    //プレビュー画面
    Box {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = (statusHeight + 44).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .background(PreviewBackgroundColor)
            ) {

                // The canvas gets 55% of this height plus 30 dp and the settings get 30%; for
                // example, 600 dp gives 360 dp for the canvas and 180 dp for the settings.
                val constraintHeight = with(LocalDensity.current) { constraints.maxHeight.toDp() }
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickableNoRipple { viewModel.pageInputEndAction() }
                ) {
                    BoxWithConstraints(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height((constraintHeight.value * 0.55 + 30).dp)
                    ) {
                        // The canvas is bounded by this box's own width and height, converted from
                        // pixels to dp.
                        val canvasWidth = with(LocalDensity.current) { constraints.maxWidth.toDp() }
                        val canvasHeight = with(LocalDensity.current) { constraints.maxHeight.toDp() }
                        val maximumSize = DpSize(canvasWidth, canvasHeight)
                        PrintPreviewCanvas(viewModel, maximumSize)
                    }
                }

                // キーボードが表示されている間はツールバーを除いた高さ分だけ下に余白を空ける
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            bottom = max(
                                viewModel.keyboardHeight.getStateValue() - ScreenUtil.getToolbarHeight(context),
                                0f
                            ).dp
                        ),
                    verticalArrangement = Arrangement.Bottom
                ) {
                    //印刷設定
                    PrintSettingScreen(viewModel, Modifier.height((constraintHeight.value * 0.3).dp).clickableNoRipple())

                    //ツールバー
                    val toolbarButtons = listOf(
                        ButtonContent(
                            text = getLocalizedString("common_print", context),
                            image = painterResource(id = R.drawable.toolbar_print),
                            action = PrintPreviewPrintAction(viewModel)
                        )
                    )
                    // The settings and toolbar column is bottom-aligned and padded by keyboard
                    // height minus toolbar height, floored at 0; for example, 300 and 56 give 244
                    // dp, and a keyboard lower than the toolbar gives no padding.
                    renderToolbarButtons(toolbarButtons)
                }
            }
        }

        //ナビゲーションバー
        Column {
            // The navigation action only sets the view model's isNavigationActive value to false.
            NavigationBar(
                barButtonPattern = BarButtonPattern.Default,
                pressedAction = { viewModel.isNavigationActive().value = false }
            )
        }

        //ラベルを破棄するかのアラート
        showDisposeDialog(
            viewModel.isDisposeLabel(),
            // OKボタン
            onConfirm = {
                viewModel.sendCustomUtiState(State.DiscardOk, viewModel::class.java.simpleName)
            },
            // Cancelボタン
            onDismiss = {
                viewModel.sendCustomUtiState(State.DiscardCancel, viewModel::class.java.simpleName)
            }
        )

        // Layers declared later in the Box draw above earlier ones, so the progress overlay,
        // message dialog and loading indicator cover the preview in that order.
        PrintProgressOverlay(viewModel = viewModel)

        // The suspend flag is read from application-wide abort state, not from this view model,
        // and sets the dialog's button texts and sub-command.
        val isSuspend = ApplicationData.abortError.isSuspend()

        // アラーと
        val isTapeWidthError = viewModel.applicationError.getStateValue() is PrintError.PrintTapeWidthError

        // A stop sub-command is passed only for a tape width error or a suspended print, otherwise
        // null; when suspended, the OK text reads "resume" and the sub-command reads
        // "resume_stop".
        MessageDialog(
            type = viewModel.applicationError,
            onPositive = PrintResumeAction(viewModel, context),
            positiveText = getLocalizedString(if (isSuspend) { "resume" }
            else { "common_ok" }, context),
            onNegative = (if (isTapeWidthError || isSuspend) { PrintStopAction(viewModel) } else { null }),
            negativeText = getLocalizedString(if (isSuspend) { "resume_stop" }
            else { "common_cancel" }, context),
            viewModel = viewModel)

        // ローディングアニメーション
        LoadingIndicator(viewModel.isLoading())
    }
}
