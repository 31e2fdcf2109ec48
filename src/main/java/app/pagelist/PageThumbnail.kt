/*
 * Draws one page card: a bordered, rounded box showing the page's preview bitmap in grayscale, or
 * a placeholder icon, above a localized page-number label. The border and label take Color.Red when
 * the page is the current one. Tapping anywhere in the column selects the page in the view model.
 * Then, 100 ms later on the main thread, it sets isNavigationActive to false through
 * ActionRunnable kind 0.
 */
package app.pagelist

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import com.epson.labeleditorcore.common.extension.fromAttributes
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditormobile.R
import app.text.TextUtils2
import ui.clickable.clickableWithEnabled
import app.theme.ThumbnailBackgroundColor
import app.theme.ThumbnailIconColor

@Composable
fun PageThumbnail(viewModel: LabelEditViewModel, nowPageIndex: Int, pageIndex: Int, size: Size, isNavigationActive: Published<Boolean>) {
    val context = LocalContext.current
    // The page is selected at once, but the flag is cleared only after the delay, from a new
    // Handler on the main looper.
    val click: () -> Unit = {
        viewModel.setNowPageIndex(pageIndex, true)
        Handler(Looper.getMainLooper()).postDelayed(ActionRunnable(isNavigationActive, 0), 100L)
    }
    // With the 328 by 144 size from PageList this is 156dp wide and 119dp high; the rest of the
    // column height goes to the spacers and the label.
    val modifier = Modifier.size(size.width.dp / 2 - 8.dp, size.height.dp - 25.dp)
    val color = if (nowPageIndex == pageIndex) Color.Red else Color.Transparent // read from the minified name: a guess
    val shape = RoundedCornerShape(8.dp)

    Column(modifier = Modifier.clickableWithEnabled(onClick = click)) {
        Box(
            modifier = modifier.border(2.dp, color, shape).clip(shape).background(ThumbnailBackgroundColor),
            contentAlignment = Alignment.Center
        ) {
            Box(modifier = Modifier.fillMaxSize().padding(10.dp), contentAlignment = Alignment.Center) {
                // If there are fewer previews than pages, the placeholder icon shows; a null entry
                // within range leaves the box empty apart from its background.
                if (viewModel.previewImages.stateValue.size > pageIndex) {
                    val image = viewModel.previewImages.stateValue[pageIndex]
                    if (image != null) {
                        val imageBitmap = image.asImageBitmap()
                        // Grayscale filter: identity matrix with its saturation set to zero.
                        val colorMatrix = floatArrayOf(
                            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
                            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
                        )
                        colorMatrix[0] = 1.0f
                        colorMatrix[12] = 1.0f
                        colorMatrix[6] = 1.0f
                        // Entry 18 is the alpha diagonal; it stays 1, so transparency passes
                        // through unchanged.
                        colorMatrix[18] = 1.0f
                        // With saturation 0, oneMinusSat is 1, so every colour row becomes 0.213R
                        // + 0.715G + 0.072B, and a pure red pixel turns to gray 0.213.
                        val saturation = 0.0f
                        val oneMinusSat = 1.0f - saturation
                        val rw = 0.213f * oneMinusSat
                        val rg = 0.715f * oneMinusSat
                        val rb = 0.072f * oneMinusSat

                        colorMatrix[0] = rw + saturation
                        colorMatrix[1] = rg
                        colorMatrix[2] = rb
                        colorMatrix[5] = rw
                        colorMatrix[6] = rg + saturation
                        colorMatrix[7] = rb
                        colorMatrix[10] = rw
                        colorMatrix[11] = rg
                        colorMatrix[12] = rb + saturation
                        // ColorMatrix reads the 20 floats as four rows of five, one row per output
                        // channel in R, G, B, A order, with the fifth column as an offset.
                        val colorFilter = ColorFilter.colorMatrix(ColorMatrix(colorMatrix))

                        Image(bitmap = imageBitmap, contentDescription = null, modifier = Modifier.background(Color.White), colorFilter = colorFilter)
                    }
                } else {
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_baseline_photo_size_select_actual_24),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(0.7f),
                        tint = ThumbnailIconColor
                    )
                }
            }
        }

        // Equal-weight spacers around the label split the leftover height, centering the text
        // vertically.
        Spacer(modifier = Modifier.weight(1.0f))
        // The number is shown 1-based, so page index 0 is formatted into the localized pattern as
        // 1.
        Text(
            text = String.format(TextUtils2.getLocalizedString("page_list_pages", context), pageIndex + 1),
            style = TextStyle.fromAttributes(0.0f, if (nowPageIndex == pageIndex) Color.Red else Color.LightGray, FontWeight.Normal)
        )
        Spacer(modifier = Modifier.weight(1.0f))
    }
}
