/*
 * Lets the user choose a crop rectangle over an image whose size is given in dp. The screen shows
 * a draggable frame with a three-by-three guide grid and a handle at each corner. Six remembered
 * states hold the frame's width, height and four edges in dp. The drag helpers change only the
 * edges; syncTrimRect then derives width and height from them and publishes the rectangle to the
 * view model's galdeRioRect. Pointer deltas arrive in pixels and are converted to dp, while the
 * guide lines convert dp back to pixels to draw.
 */
package galderio.ui

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.surface.AppColors
import app.text.dpToPx
import app.text.pxToDp
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

// 画像トリミング画面コンポーネント
@Composable
fun TrimScreen(
    viewModel: LabelEditViewModel, 
    imgWidth: Float, // DP単位
    imgHeight: Float // DP単位
) {
    // The context is needed for every dp/px conversion, both in the drag handlers and in the guide
    // line drawing.
    val context = LocalContext.current

    // トリミング枠の位置やサイズを管理するState(DP単位)
    val trimWidth = remember { mutableStateOf(imgWidth) }
    // The edges start at the full image bounds, so the frame first covers the whole image. Width
    // must equal right minus left and height bottom minus top; syncTrimRect restores this after
    // any edge change.
    val trimHeight = remember { mutableStateOf(imgHeight) }
    val trimLeftEdge = remember { mutableStateOf(0.0f) }
    val trimTopEdge = remember { mutableStateOf(0.0f) }
    val trimRightEdge = remember { mutableStateOf(imgWidth) }
    val trimBottomEdge = remember { mutableStateOf(imgHeight) }

    // The frame, guide canvas and handles are stacked from this box's top-left corner, so all
    // their dp offsets share one origin. The canvas draws guide lines at one third and two thirds
    // of the frame's width and height. For example, a frame at top 10 that is 90 dp tall gets
    // horizontal lines at 40 and 70 dp.
    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {

        // トリミング枠
        Box(
            modifier = Modifier
                .size(trimWidth.value.dp, trimHeight.value.dp)
                .offset(trimLeftEdge.value.dp, trimTopEdge.value.dp)
                .border(width = 0.5.dp, color = AppColors.trimFrameBorder)
                .background(color = androidx.compose.ui.graphics.Color.Transparent) // read from the minified name: a guess
                .pointerInput(Unit) { // トリミング枠の移動処理
                    // Moving the frame shifts both edges of an axis together and never changes
                    // width or height. The view model is therefore updated only once, when the
                    // drag ends.
                    detectDragGestures(onDragEnd = {
                        syncTrimRect(
                            trimWidth,
                            trimRightEdge,
                            trimLeftEdge,
                            trimHeight,
                            trimBottomEdge,
                            trimTopEdge,
                            viewModel,
                        )
                    }) { _, delta ->
                        val deltaX = delta.x.pxToDp(context = context)
                        // Drag deltas are in pixels and are converted to dp to match the states.
                        val deltaY = delta.y.pxToDp(context = context)
                        // 右側が画像の領域からはみ出す場合は画像の右端に合わせる
                        if ((trimLeftEdge.value + deltaX + trimWidth.value) > imgWidth) {
                            // Each axis is clamped on its own, so the frame keeps its size and
                            // stays inside the image. Example: imgWidth 300, width 100, left 190
                            // and deltaX 20 give 310, which is more than 300, so left becomes 200
                            // and right becomes 300.
                            trimLeftEdge.value = imgWidth - trimWidth.value
                            trimRightEdge.value = imgWidth
                        }
                        // 左側が画像の領域からはみ出す場合は画像の左端に合わせる
                        else if ((trimLeftEdge.value + deltaX) < 0.0f) {
                            // A drag past the left side pins the frame at 0 and keeps its width,
                            // so right equals the width.
                            trimLeftEdge.value = 0.0f
                            trimRightEdge.value = trimWidth.value
                        }
                        else {
                            // Inside the image both edges shift by the same amount, which keeps
                            // right minus left equal to the width.
                            trimLeftEdge.value += deltaX
                            trimRightEdge.value += deltaX
                        }

                        // 下側が画像の領域からはみ出す場合は画像の下端に合わせる
                        if ((trimTopEdge.value + deltaY + trimHeight.value) > imgHeight) {
                            // Vertical clamping mirrors the horizontal case, using imgHeight and
                            // the frame height.
                            trimTopEdge.value = imgHeight - trimHeight.value
                            trimBottomEdge.value = imgHeight
                        }
                        // 上側が画像の領域からはみ出す場合は画像の上端に合わせる
                        else if ((trimTopEdge.value + deltaY) < 0.0f) {
                            trimTopEdge.value = 0.0f
                            trimBottomEdge.value = trimHeight.value
                        }
                        else {
                            trimTopEdge.value += deltaY
                            trimBottomEdge.value += deltaY
                        }
                    }
                }
        )

        // 補助線描画領域
        Canvas(modifier = Modifier
            .fillMaxSize()) {

            // 補助線 = 横線描画(1本目)
            drawTrimLine(
                context = context,
                drawScope = this,
                lineWidth = 1.0f / 2,
                start = Offset(trimLeftEdge.value, trimTopEdge.value + (trimHeight.value / 3)), // 1本目の始点
                end = Offset(trimLeftEdge.value + trimWidth.value, trimTopEdge.value + (trimHeight.value / 3)) // 1本目の終点
            )

            // 補助線 = 横線描画(2本目)
            drawTrimLine(
                context = context,
                drawScope = this,
                lineWidth = 1.0f / 2,
                Offset(trimLeftEdge.value, trimTopEdge.value + (trimHeight.value / 3) * 2), // 2本目の始点
                end = Offset(trimLeftEdge.value + trimWidth.value, trimTopEdge.value + (trimHeight.value / 3) * 2) // 2本目の終点
            )

            // 補助線 = 縦線描画(1本目)
            drawTrimLine(
                context = context,
                drawScope = this,
                lineWidth = 1.0f / 2,
                start = Offset(trimLeftEdge.value + (trimWidth.value / 3), trimTopEdge.value), // 1本目の始点
                end = Offset(trimLeftEdge.value + (trimWidth.value / 3), trimTopEdge.value + trimHeight.value) // 1本目の終点
            )

            // 補助線 = 縦線描画(2本目)
            drawTrimLine(
                context = context,
                drawScope = this,
                lineWidth = 1.0f / 2,
                start = Offset(trimLeftEdge.value + (trimWidth.value / 3) * 2, trimTopEdge.value), // 2本目の始点
                end = Offset(trimLeftEdge.value + (trimWidth.value / 3) * 2, trimTopEdge.value + trimHeight.value) // 2本目の終点
            )
        }

        // 拡大率の変更に応じて移動、拡大/縮小可能な丸の描画
        Box(
            modifier = Modifier
                .wrapContentSize(align = Alignment.TopStart, unbounded = true),
            contentAlignment = Alignment.TopStart
        ) {

            // 左上のハンドル
            TrimHandle(
                viewModel = viewModel, 
                pivotPoint = Offset(trimLeftEdge.value, trimTopEdge.value)
            ) {
                // Each corner handle moves its two edges and then syncs on every drag event. This
                // lets the frame, the grid and the view model follow the finger as it moves. The
                // handles' own pivot points depend on width and height, so without the sync they
                // would not move.
                dragTopEdge(trimTopEdge = trimTopEdge, context = context, trimBottomEdge = trimBottomEdge, dragAmount = it)
                dragLeftEdge(trimLeftEdge = trimLeftEdge, context = context, trimRightEdge = trimRightEdge, dragAmount = it)
                syncTrimRect(
                    trimWidth,
                    trimRightEdge,
                    trimLeftEdge,
                    trimHeight,
                    trimBottomEdge,
                    trimTopEdge,
                    viewModel,
                )
            }

            // 左下のハンドル
            TrimHandle(
                viewModel = viewModel,
                pivotPoint = Offset(trimLeftEdge.value, trimTopEdge.value + trimHeight.value)
            ) {
                // Bottom and right drags need the image size as their upper limit; top and left
                // drags are limited only by 0 and by the opposite edge.
                dragBottomEdge(trimBottomEdge = trimBottomEdge, context = context, maxHeight = imgHeight, trimTopEdge = trimTopEdge, dragAmount = it)
                dragLeftEdge(trimLeftEdge = trimLeftEdge, context = context, trimRightEdge = trimRightEdge, dragAmount = it)
                syncTrimRect(
                    trimWidth,
                    trimRightEdge,
                    trimLeftEdge,
                    trimHeight,
                    trimBottomEdge,
                    trimTopEdge,
                    viewModel,
                )
            }

            // 右上のハンドル
            TrimHandle(
                viewModel = viewModel,
                pivotPoint = Offset(trimLeftEdge.value + trimWidth.value, trimTopEdge.value)
            ) {
                dragTopEdge(trimTopEdge = trimTopEdge, context = context, trimBottomEdge = trimBottomEdge, dragAmount = it)
                dragRightEdge(trimRightEdge = trimRightEdge, context = context, maxWidth = imgWidth, trimLeftEdge = trimLeftEdge, dragAmount = it)
                syncTrimRect(
                    trimWidth,
                    trimRightEdge,
                    trimLeftEdge,
                    trimHeight,
                    trimBottomEdge,
                    trimTopEdge,
                    viewModel,
                )
            }

            // 右下のハンドル
            TrimHandle(
                viewModel = viewModel,
                pivotPoint = Offset(trimLeftEdge.value + trimWidth.value, trimTopEdge.value + trimHeight.value)
            ) {
                dragBottomEdge(trimBottomEdge = trimBottomEdge, context = context, maxHeight = imgHeight, trimTopEdge = trimTopEdge, dragAmount = it)
                dragRightEdge(trimRightEdge = trimRightEdge, context = context, maxWidth = imgWidth, trimLeftEdge = trimLeftEdge, dragAmount = it)
                syncTrimRect(
                    trimWidth,
                    trimRightEdge,
                    trimLeftEdge,
                    trimHeight,
                    trimBottomEdge,
                    trimTopEdge,
                    viewModel,
                )
            }
        }
    }

    // Keyed on Unit, this runs once when TrimScreen enters the composition; nothing is released on
    // dispose.
    DisposableEffect(Unit) {
        // ViewModelのimageTrimRectの値が初期値から変更されている = トリミング処理は適用済
        // 次回表示時にトリミング済の位置、サイズで表示する場合の処理
        if (viewModel.galdeRioRect.value != Rect.zero) {
            // A crop applied earlier replaces the full-image defaults, with edges and size taken
            // from the same rectangle.
            trimWidth.value = viewModel.galdeRioRect.value.width
            trimHeight.value = viewModel.galdeRioRect.value.height
            trimLeftEdge.value = viewModel.galdeRioRect.value.left
            trimTopEdge.value = viewModel.galdeRioRect.value.top
            trimRightEdge.value = viewModel.galdeRioRect.value.right
            trimBottomEdge.value = viewModel.galdeRioRect.value.bottom
        }
        // The sync runs in both cases, so even with no saved crop the view model holds the
        // full-image rectangle from the start.
        syncTrimRect(trimWidth, trimRightEdge, trimLeftEdge, trimHeight, trimBottomEdge, trimTopEdge, viewModel)
        onDispose {  }
    }
}

// トリミング位置変更ハンドル
@Composable
fun TrimHandle(
    viewModel: LabelEditViewModel, 
    pivotPoint: Offset, // トリミングハンドルの位置
    onDrag: (Offset) -> Unit // トリミングハンドルのドラッグ処理
) {
    // Handle sizes are divided by the view model's scale, so they keep a constant on-screen size
    // when the image is zoomed. At scale 1.5 the dot is 10 dp wide, and the touch circle is 36 dp
    // wide (padding 18).
    val handleSize = (1.0f / viewModel.galdeRioScaleValue.stateValue) * 15.0f // 移動してるポイントを表す丸い部分のサイズ(DP単位)
    val padding = (1.0f / viewModel.galdeRioScaleValue.stateValue) * 27.0f // ツマミの周辺部分のサイズの半分(DP単位)
    val sizeDP = (padding * 2) // ツマミの周辺部分のサイズ&タッチ有効領域(DP単位)

    // Subtracting padding from both coordinates centres the touch circle on pivotPoint.
    Box(
        modifier = Modifier
            .size(sizeDP.dp)
            .offset(
                (pivotPoint.x
                        - padding)
                    .dp,
                (pivotPoint.y
                        - padding
                        ).dp
            )
            .clip(CircleShape)
            .background(color = androidx.compose.ui.graphics.Color.Transparent) // read from the minified name: a guess
            .pointerInput(Unit) {
                // Raw pixel drag deltas are passed on unchanged; the caller's edge helpers convert
                // them to dp.
                detectDragGestures { _, dragAmount ->
                    onDrag.invoke(dragAmount)
                }
            }, 
        contentAlignment = Alignment.Center) {
        // The smaller visible dot sits in the middle of the touch circle because of the parent's
        // centre alignment.
        Box(modifier = Modifier
            .size(handleSize.dp)
            .clip(CircleShape)
            .background(color = androidx.compose.ui.graphics.Color.White))
    }
}

/** 
* 下の辺のハンドルのD&D処理
*/
fun dragBottomEdge(
    trimBottomEdge: MutableState<Float>,
    context: Context,
    maxHeight: Float,
    trimTopEdge: MutableState<Float>,
    dragAmount: Offset
) {
    // The new bottom is kept between top plus 10 dp and maxHeight, so the frame is never less than
    // 10 dp tall. Example: top 50, bottom 100 and a drag of -60 dp give 40, which is not above 60,
    // so bottom becomes 60.
    val currentBottom = trimBottomEdge.value + dragAmount.y.pxToDp(context = context)

    // 画像領域からはみ出す場合
    if (currentBottom > maxHeight) {
        trimBottomEdge.value = maxHeight
    }
    // 上辺よりも
    else if (currentBottom > trimTopEdge.value + 10.0f) {
        trimBottomEdge.value = currentBottom
    }
    else {
        trimBottomEdge.value = trimTopEdge.value + 10.0f
    }
}

/** 
* 左の辺のハンドルのD&D処理
*/
fun dragLeftEdge(
    trimLeftEdge: MutableState<Float>,
    context: Context,
    trimRightEdge: MutableState<Float>,
    dragAmount: Offset
) {
    // Left is kept between 0 and right minus 10 dp. The empty middle branch leaves the dragged
    // value as it is.
    var currentLeft = trimLeftEdge.value + dragAmount.x.pxToDp(context = context)

    // 画像領域からはみ出す場合
    if (currentLeft < 0.0f) {
        currentLeft = 0.0f
    }
    // 右辺よりも
    else if (currentLeft < trimRightEdge.value - 10.0f) {

    }
    else {
        // A drag that would bring left within 10 dp of right stops at right minus 10; with right
        // at 200, left stops at 190.
        currentLeft = trimRightEdge.value - 10.0f
    }

    trimLeftEdge.value = currentLeft
}

/** 
* 上の辺のハンドルのD&D処理
*/
fun dragTopEdge(
    trimTopEdge: MutableState<Float>,
    context: Context,
    trimBottomEdge: MutableState<Float>,
    dragAmount: Offset
) {
    // Top is clamped between 0 and bottom minus 10 dp, mirroring dragLeftEdge on the vertical
    // axis.
    var currentTop = trimTopEdge.value + dragAmount.y.pxToDp(context = context)

    // 画像領域からはみ出す場合
    if (currentTop < 0.0f) {
        currentTop = 0.0f
    }
    // 下辺より
    else if (currentTop < trimBottomEdge.value - 10.0f) {

    }
    else {
        currentTop = trimBottomEdge.value - 10.0f
    }

    trimTopEdge.value = currentTop
}

/** 
* 右の辺の移動処理
*/
fun dragRightEdge(
    trimRightEdge: MutableState<Float>,
    context: Context,
    maxWidth: Float,
    trimLeftEdge: MutableState<Float>,
    dragAmount: Offset
) {
    // Right is clamped between left plus 10 dp and maxWidth. The maxWidth check comes first, so it
    // wins if the two limits cross.
    val currentRight = trimRightEdge.value + dragAmount.x.pxToDp(context = context)

    // 画像領域からはみ出す場合
    if (currentRight > maxWidth) {
        trimRightEdge.value = maxWidth
    }
    // 左辺より
    else if (currentRight > trimLeftEdge.value + 10.0f) {
        trimRightEdge.value = currentRight
    }
    else {
        trimRightEdge.value = trimLeftEdge.value + 10.0f
    }
}

// トリミング状態同期処理
fun syncTrimRect(
    trimWidth: MutableState<Float>,
    trimRightEdge: MutableState<Float>,
    trimLeftEdge: MutableState<Float>,
    trimHeight: MutableState<Float>,
    trimBottomEdge: MutableState<Float>,
    trimTopEdge: MutableState<Float>,
    viewModel: LabelEditViewModel
) {
    // The edges are the source of truth, and width and height are derived from them here. Callers
    // must therefore update the edges before calling this. For example, left 20 and right 120 give
    // a width of 100.
    trimWidth.value = trimRightEdge.value - trimLeftEdge.value
    trimHeight.value = trimBottomEdge.value - trimTopEdge.value

    // The view model receives a rectangle in dp built from the top-left corner and the derived
    // size. This is the value the DisposableEffect in TrimScreen reads back on a later display.
    viewModel.galdeRioRect.value = Rect(
        Offset(trimLeftEdge.value, trimTopEdge.value),
        Size(width = trimWidth.value, height = trimHeight.value)
    )
}

/** 
* トリミング用補助線描画処理
*/
private fun drawTrimLine(
    context: Context,
    drawScope: DrawScope, 
    lineWidth: Float, 
    start: Offset, 
    end: Offset
) {
    // Coordinates arrive in dp and are converted to pixels because DrawScope draws in pixels. The
    // stroke width is passed through unconverted, as pixels.
    val startPoint = Offset(
        x = start.x.dpToPx(context = context), 
        y = start.y.dpToPx(context = context)
    )

    val endPoint = Offset(
        x = end.x.dpToPx(context = context), 
        y = end.y.dpToPx(context = context)
    )

    drawScope.drawLine(
        color = androidx.compose.ui.graphics.Color.White,
        start = startPoint,
        end = endPoint,
        strokeWidth = lineWidth
    )
}
