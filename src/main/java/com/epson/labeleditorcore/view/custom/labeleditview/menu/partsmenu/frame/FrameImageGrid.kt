/*
 * Builds a scrolling grid of frame previews and draws each preview. drawFrameImageList puts a
 * header item above rows of three cells in a LazyColumn, and hands FrameGridLambda the frame list
 * and the width values it lays each row out with. drawFrameImage loads the left, center and right
 * PNGs of one frame and measures each one scaled to fit the row height. It then draws the two end
 * images at the sides and fills the gap between them, either by tiling the center image or by
 * stretching it, as the frame's draw mode selects.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.frame

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.bitmap.scaleToFitLongSide
import com.epson.labeleditorcore.common.util.Extension
import com.epson.labeleditorcore.common.util.FileUtil
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.usecase.FrameImageData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import image.ImageManager

@Composable
fun drawFrameImageList(
    frameLabelParts: FrameLabelParts,
    dataArray: List<FrameImageData>
) {
    // A quarter of the screen width in dp, and itemWidth is a third of that: a 400 dp screen gives
    // 100 and about 33.3.
    val screenWidth = ScreenUtil.getScreenWidthDp(LocalContext.current) / 4
    val itemWidth = screenWidth / 3.toFloat()
    val imgCount = 3

    LazyColumn(
        modifier = Modifier
            .wrapContentSize(),
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(15.dp)
    ) {
        // The header takes LazyColumn index 0. The items call that follows asks for
        // dataArray.count() / imgCount + 1 rows, so 7 frames give 7 / 3 + 1 = 3 rows, and even an
        // empty list asks for one row.
        item(
            content = {
                FrameMenuComposables.ItemContent(this)
            }
        )

        // One row per imgCount frames
        items(
            count = dataArray.count() / imgCount + 1,
            itemContent = frameGridLambda(
                dataArray,
                imgCount,
                screenWidth,
                itemWidth,
                frameLabelParts
            )
        )
    }
}

@Composable
fun drawFrameImage(
    data: FrameImageData,
    width: Float,
    height: Float
) {
    val context = LocalContext.current
    val img1 = FileUtil.readFromImageFile(data.nameLeft, Extension.png, context)
    val img2 = FileUtil.readFromImageFile(data.nameRight, Extension.png, context)
    val centerImg = FileUtil.readFromImageFile(data.nameCenter, Extension.png, context)

    val mode = data.mode

    // Each image is scaled to fit a height-by-height box by its long side; the results are used
    // only to measure widths, and a null result falls back to the placeholder below.
    val reSizeImg1 = img1.scaleToFitLongSide(Size(height, height))
    val reSizeImg2 = img2.scaleToFitLongSide(Size(height, height))
    val reSizeCenterImg = centerImg.scaleToFitLongSide(Size(height, height))

    // Stands in for images that could not be loaded or scaled
    val placeholderForFrame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    // Each end image is capped at half the row width, and a missing one counts as 1 px. With width
    // 100 and a left image scaled to 60 wide, img1W is 50.
    val img1W = minOf((reSizeImg1 ?: placeholderForFrame).width.toFloat(), width / 2)
    val img2W = minOf((reSizeImg2 ?: placeholderForFrame).width.toFloat(), width / 2)
    val centerW = (reSizeCenterImg ?: placeholderForFrame).width.toFloat()
    // mineRestW is the space left between the two end images: 100 - 20 - 20 = 60.
    val mineW = width - img1W
    val mineRestW = mineW - img2W

    Row(
        modifier = Modifier.size(width.dp, height.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        // Painters are built from the loaded images, not the scaled copies, and
        // ContentScale.FillWidth fits each one to its measured width.
        Image(
            bitmap = ImageManager.getPainter(img1),
            contentDescription = "",
            modifier = Modifier
                .width(img1W.dp)
                .fillMaxHeight(),
            contentScale = ContentScale.FillWidth
        )
        when (mode) {
            FrameImageData.DrawMode.repeatMode -> {
                // Tile count is the whole number of center widths that fit, plus one, and the gap
                // is split evenly so the tiles fill it exactly: 60 / 25 gives 2 + 1 = 3 tiles of
                // 20 each.
                val repeatCnt = (mineRestW / centerW).toInt() + 1
                val partRepeatW = mineRestW / repeatCnt
                for (i in 0..<repeatCnt) {
                    Image(
                        bitmap = ImageManager.getPainter(centerImg),
                        contentDescription = "",
                        modifier = Modifier
                            .width(partRepeatW.dp)
                            .fillMaxHeight()
                    )
                }
            }
            // Draws one center image stretched across the whole gap; any other mode leaves the gap
            // empty.
            FrameImageData.DrawMode.expandMode -> {
                Image(
                    bitmap = ImageManager.getPainter(centerImg),
                    contentDescription = "",
                    modifier = Modifier
                        .width(mineRestW.dp)
                        .fillMaxHeight(),
                    contentScale = ContentScale.FillWidth
                )
            }
            else -> {}
        }
        // The right end image closes the row with its own capped width.
        Image(
            bitmap = ImageManager.getPainter(img2),
            contentDescription = "",
            modifier = Modifier
                .width(img2W.dp)
                .fillMaxHeight(),
            contentScale = ContentScale.FillWidth
        )
    }
}
