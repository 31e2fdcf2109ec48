/*
 * Something that renders the shared current label as a tape image (page index, on-canvas or print form).
 */
package app.frame

import android.content.Context
import android.graphics.Bitmap

interface TapeImageProvider {
    fun createTapeImage(context: Context, margin: Int, onCanvas: Boolean): Bitmap
}
