/*
 * Shows the label editing area as a fixed-size canvas that the user can pan and pinch-zoom, and
 * moves it by code when settings are applied, when an auto-length label changes length, when text
 * is typed and when a part gets focus. Each request arrives as a view-model flag (isSetting,
 * isInputText, canAddScroll). The next recomposition handles it, writes new offsets or scale into
 * the view model and clears the flag, so each request runs once. The gesture handler, these
 * branches and graphicsLayer all share the view model's X/Y offsets and scaleValue. Moves made by
 * code set isCanvasShift, so the translation follows animateFloatAsState until an animation ends,
 * while gestures write the offsets directly.
 */
package app.ui.labeleditor

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import ui.clickable.clickableNoRipple
import app.text.dpToPx
import app.text.pxToDp
import app.theme.CanvasBackground

@Composable
fun EditCanvas(viewModel: LabelEditViewModel) {
    val vm = viewModel

    val context = LocalContext.current

    // The 90 added to the toolbar height feeds both the bottom padding and every clampOffsetY
    // call.
    val toolbarHeight = ScreenUtil.getToolbarHeight(context) + 90.0f
    val screenWidthDp = ScreenUtil.getScreenWidthDp(context)
    val screenHeightDp = ScreenUtil.getScreenHeightDp(context)

    // The default Y offset; it is used at setup and added again when recentering on a focused
    // part.
    val heightDp = vm.editCanvasDefaultOffsetY.stateValue

    var touchPoint by remember { mutableStateOf(Offset.Zero) }
    // The label length in this composition, compared with vm.oldLabelLength, which holds the
    // length at the last adjustment.
    var oldLabelLength = vm.labelLength.stateValue

    var isCanvasShift by remember { mutableStateOf(false) }

    var isScroll by remember { mutableStateOf(false) }

    // When the target offset changes this animates toward it, and finishing clears isCanvasShift
    // so graphicsLayer goes back to the raw offsets; whichever axis finishes first clears the flag
    // for both.
    val lineAnimateOffsetX by animateFloatAsState(
        targetValue = vm.editCanvasOffsetX.stateValue,
        finishedListener = { isCanvasShift = false }
    )

    val lineAnimateOffsetY by animateFloatAsState(
        targetValue = vm.editCanvasOffsetY.stateValue,
        finishedListener = { isCanvasShift = false }
    )

    // Offsets are divided by the scale because graphicsLayer sits inside .scale, so every
    // translation is multiplied by the zoom on screen.
    if (vm.isSetting.stateValue) {
        vm.editCanvasOffsetX.value = 0f
        vm.editCanvasOffsetY.value = heightDp / vm.zoomScale.value
        vm.scaleValue.value = vm.zoomScale.value
        vm.isSetting.value = false

        // Records the current length as the baseline so the length branch below does not fire
        // straight after setup.
        vm.oldLabelLength.value = oldLabelLength
    }

    if (vm.oldLabelLength.stateValue != oldLabelLength) {
        if (ApplicationData.tapeLabel.labelEntity.autoLength) {
            // ラベル長の差分の半分をオフセットXに足す
            vm.editCanvasOffsetX.value = vm.editCanvasOffsetX.value + ((oldLabelLength - vm.oldLabelLength.value) / 2).dpToPx(context)
            // Example: a length change from 100 to 140 adds 20 dp, converted to px, to offset X.
            // isScroll then holds back focus recentering for one recomposition.
            vm.oldLabelLength.value = oldLabelLength
            isScroll = true
        }
    }

    // テキスト入力時、入力中の行が見える位置にオフセットXを調整
    if (vm.isInputText.stateValue) {
        // Example with screenWidthDp 400: maxX 450 gives adjustment 70, so the offset drops by 70
        // dp in px divided by the scale; maxX 100 is below 133.3, so adjustment is -33.3 and the
        // offset grows.
        val adjustmentOffset = if (vm.lineTextRect.value.maxX - screenWidthDp > 0.0f) {
            // 右端が画面幅を超えた場合、はみ出た分に20を足して拡大率で割った量だけ移動
            val adjustment = vm.lineTextRect.value.maxX - screenWidthDp + 20.0f
            vm.editCanvasOffsetX.value - (adjustment.dpToPx(context) / vm.scaleValue.stateValue)
        }
        else if (vm.lineTextRect.value.maxX < (screenWidthDp / 3)) {
            // 右端が画面幅の1/3より左の場合、1/3の位置まで移動
            val adjustment = vm.lineTextRect.value.maxX - (screenWidthDp / 3)
            vm.editCanvasOffsetX.value - (adjustment.dpToPx(context) / vm.scaleValue.stateValue)
        }else{
            vm.editCanvasOffsetX.value
        }

        // x軸の移動量を画面からはみ出さない幅に収める
        val rightEnd = (clampOffsetX(vm, screenWidthDp)).dpToPx(context)
        val leftEnd = -(clampOffsetX(vm, screenWidthDp)).dpToPx(context)

        var shiftX = adjustmentOffset

        if (shiftX > rightEnd) {
            shiftX = rightEnd
        } else if (shiftX < leftEnd) {
            shiftX = leftEnd
        }

        // isCanvasShift is set only on a real change, so the translation switches to the animated
        // value only when an animation will run and clear it.
        if (vm.editCanvasOffsetX.value != shiftX) {
            isCanvasShift = true
            vm.editCanvasOffsetX.value = shiftX
        }

        // Clearing the flag here keeps the shift from repeating on the next recomposition.
        vm.isInputText.value = false

    }

    if (vm.canAddScroll.stateValue && !isScroll) {
        // Only the first entry of focusParts decides the target position.
        vm.focusParts?.let {
            val rect = vm.printableGlobalRect.value

            // フォーカス中パーツの中心Xと上端Yをmmからピクセルへ変換し、拡大率を掛ける
            val rectCenterX = UnitUtil.MMToPixel(
                (it[0].x.value + ( it[0].width.value / 2 )).toDouble(),
                vm.dpi.value.toDouble()
            ) * vm.scaleValue.stateValue
            val rectCenterY = UnitUtil.MMToPixel(
                it[0].y.value.toDouble(),
                vm.dpi.value.toDouble()
            ) * vm.scaleValue.stateValue

            // パーツ位置が印刷可能領域の中心に来るような移動量を算出
            val xParts = -(rect.minX.pxToDp(context) + rectCenterX - rect.midX.pxToDp(context))
            // The part's distance from the centre of the printable rect, negated so the canvas
            // moves the opposite way and brings the part to the centre.
            val yParts = -(rect.minY.pxToDp(context) + rectCenterY - rect.midY.pxToDp(context))

            // x軸の移動量を画面からはみ出さない幅に収める
            val rightEndAnimation = (clampOffsetX(vm, screenWidthDp)).dpToPx(context)
            val leftEndAnimation = -(clampOffsetX(vm, screenWidthDp)).dpToPx(context)

            // x軸の移動量を拡大率で割って調整する
            val shiftXAnimation = xParts.toFloat().dpToPx(context) / vm.scaleValue.stateValue

            // y軸の移動量を画面からはみ出さない幅に収める
            val upEndAnimation = clampOffsetY(
                height = screenHeightDp ,
                toolbarHeight = toolbarHeight,
                viewModel = vm
            ).dpToPx(context)

            // clampOffsetY is half the canvas height minus half the visible height (screen height
            // minus the 60 top padding, toolbarHeight and 20), divided by the scale; Y is held
            // between plus and minus this value.
            val downEndAnimation = -(clampOffsetY(
                height =  screenHeightDp,
                toolbarHeight = toolbarHeight,
                viewModel = vm)
            ).dpToPx(context)

            // y軸はデフォルトのオフセットYを加えて拡大率で割る
            val shiftYAnimation = (yParts.toFloat().dpToPx(context) + heightDp) / vm.scaleValue.stateValue

            // Set before the offsets are written so graphicsLayer reads the animated values in
            // this same recomposition.
            isCanvasShift = true

            // These starting values are always replaced by the when blocks below.
            var animateXValue = rightEndAnimation
            var animateYValue = upEndAnimation

            // Example: with bounds ±500 a shift of 620 becomes 500, and -700 becomes -500.
            when {
                shiftXAnimation > rightEndAnimation -> { animateXValue = rightEndAnimation }

                shiftXAnimation < leftEndAnimation -> {animateXValue = leftEndAnimation }

                else -> { animateXValue =  shiftXAnimation }
            }

            vm.editCanvasOffsetX.value = animateXValue

            when {
                shiftYAnimation > upEndAnimation -> { animateYValue =  upEndAnimation }

                shiftYAnimation < downEndAnimation -> { animateYValue = downEndAnimation }

                else -> { animateYValue = shiftYAnimation }
            }

            vm.editCanvasOffsetY.value = animateYValue

        }
        // Cleared even when focusParts is null, so a request with no focused part is dropped.
        vm.canAddScroll.value = false
    }
    else {
        // If a length shift blocked recentering, clearing isScroll recomposes, and a still-set
        // canAddScroll then runs on that pass.
        isScroll = false
    }

    // Width is 2200 mm and height is tapeWidthPixels, both converted with the label dpi and then
    // used as dp, whatever the screen's size. The canvas is centred in the free area and lowered
    // by half the screen height, which the default offset Y (heightDp) translates back.
    Box(
        modifier = Modifier
            .offset(y = (screenHeightDp / 2).dp)
            .padding(top = 60.dp, bottom = (toolbarHeight - 20.0f).dp)
            .requiredSize(
                width = UnitUtil.MMToPixel(2200.0, vm.dpi.value.toDouble()).toFloat().dp,
                height = tapeWidthPixels(vm).toFloat().dp
            )
            .background(color = CanvasBackground)
            .pointerInput(Unit) {
                // pointerInput(Unit) never restarts, so context and screen sizes stay as first
                // captured, while view-model values are read fresh on every event. Example: scale
                // 5 with a zoom of 1.5 gives 7.5, which is capped at 6.0. Pan is divided by the
                // new scale, and rotation is ignored.
                detectTransformGestures(
                    panZoomLock = false,
                    onGesture = { centroid, pan, zoom, _ ->
                        // タッチ位置を記録
                        touchPoint = centroid

                        // ズーム
                        var tmpZoom = vm.scaleValue.value.times(zoom)
                        // 最大、最小の制限
                        tmpZoom =
                            if (tmpZoom > 6.0f) 6.0f
                            else if (tmpZoom < 0.1f) 0.1f
                            else tmpZoom

                        vm.scaleValue.value = tmpZoom

                        // panを現拡大率で割って移動量を算出
                        var editCanvasOffsetX = vm.editCanvasOffsetX.value + (pan.x / vm.scaleValue.value)
                        var editCanvasOffsetY = vm.editCanvasOffsetY.value + (pan.y / vm.scaleValue.value)
                        // x軸の移動量を画面からはみ出さない幅に収める
                        val leftEnd = (clampOffsetX(vm, screenWidthDp)).dpToPx(context)
                        val rightEnd = leftEnd
                        // y軸の移動量を画面からはみ出さない幅に収める
                        val upEnd = clampOffsetY(
                            height = screenHeightDp ,
                            toolbarHeight = toolbarHeight,
                            viewModel = vm)
                                .dpToPx(context)

                        when {
                            // leftEnd and rightEnd hold the same value, so X is kept within plus
                            // or minus clampOffsetX.
                            editCanvasOffsetX > rightEnd -> { editCanvasOffsetX = rightEnd }

                            editCanvasOffsetX < -leftEnd -> { editCanvasOffsetX = -leftEnd }

                            else -> { editCanvasOffsetX + editCanvasOffsetX }
                        }

                        vm.editCanvasOffsetX.value = editCanvasOffsetX

                        when {
                            // Y is kept within plus or minus upEnd.
                            editCanvasOffsetY > upEnd -> { editCanvasOffsetY = upEnd }

                            editCanvasOffsetY < -upEnd -> { editCanvasOffsetY = -upEnd }

                            else -> { editCanvasOffsetY + editCanvasOffsetY }
                        }

                        vm.editCanvasOffsetY.value = editCanvasOffsetY
                    }
                )
            }
            .scale(vm.scaleValue.stateValue)
            .graphicsLayer(
                translationX = if (isCanvasShift) lineAnimateOffsetX else vm.editCanvasOffsetX.value,
                translationY = if (isCanvasShift) lineAnimateOffsetY else vm.editCanvasOffsetY.value
            )
            .clickableNoRipple {
                // 操作中でなければ、フォーカス状態に応じて余白タップ処理かキーボードを閉じる処理を行う
                if (!vm.isSliderChanging.value && !vm.isPartsSizeChanging.value && !vm.isPartsDragging.value) {
                    // Runs only when no slider, resize or drag is in progress: with a focused part
                    // it handles a tap on the margin, otherwise it closes the keyboard.
                    if (vm.isFocusParts.value) {
                        vm.tapMargin()
                    } else {
                        vm.closeKeyboardAndEtc()
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // ラベル編集エリア描画
        LabelCanvas(vm)
    }
}

/**
 * 1200mmをピクセル単位に換算した値を取得
 */
fun tapeWidthPixels(viewModel: LabelEditViewModel) : Double {
    // 1200mm固定
    val printableWidth = 1200.0

    // 幅のMMをピクセル単位で変換して長さを取得
    val printWidth = UnitUtil.MMToPixel(printableWidth, viewModel.dpi.value.toDouble())

    // Depends only on dpi; it sets the canvas height and is the base of clampOffsetY.
    return printWidth
}

/**
 * 画面から見切れないようにクランプするオフセットXの上限を返す
 */
fun clampOffsetX(viewModel: LabelEditViewModel, width: Float) : Float {
    // Example: with printTapeLength 200 the range is 1000 - 100 + 50 + 50 = 1000 mm, converted to
    // px. With width 400 and scale 2, 100 is then subtracted, and a larger zoom subtracts less,
    // which widens the bound.
    val printableWidth = 1000.0

    // 1000mmからテープ長の半分を引き、50mmを2回足す
    val freeValueRange = (
            printableWidth -
            (viewModel.printTapeLength.value).toDouble() /
            2) +
            50.0 +
            50.0

    // ピクセルに変換し、画面幅の半分を拡大率で割った値を引いて、リターン
    return (UnitUtil.MMToPixel(
        freeValueRange,
        viewModel.dpi.value.toDouble()) -
            (width / 2 / viewModel.scaleValue.value.toFloat()))
        .toFloat()
}

/**
 * 画面から見切れないようにクランプするオフセットYの上限を返す
 */
fun clampOffsetY(height: Float, toolbarHeight: Float, viewModel: LabelEditViewModel) : Float {
    // 表示可能域の高さの半分を拡大率で割って差し引き、リターン
    return ( tapeWidthPixels(viewModel) / 2  -
            (
                    height -
                    60.0f -
                    toolbarHeight -
                    20.0f
                    ) / 2 / viewModel.scaleValue.value ).toFloat()
}
