package app.text

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/**
 * The display name of a content Uri (for example "shop.lemd"), as its provider reports it; the
 * last path segment when the provider gives none, or "" when the Uri has no path.
 */
fun Uri.getFileName(context: Context): String {
    context.contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && !cursor.isNull(index)) {
                return cursor.getString(index)
            }
        }
    }
    return lastPathSegment ?: ""
}
