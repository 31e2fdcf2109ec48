/*
 * Turns the frame images read from the assets into the image bitmaps that Compose's Image draws.
 */
package image

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

object ImageManager {
    fun getPainter(bitmap: Bitmap): ImageBitmap = bitmap.asImageBitmap()
}
