/*
 * Wraps the API 28 Typeface.create overload that takes an exact weight and italic flag.
 */
package app.font

import android.graphics.Typeface

object FontVariationHelper {
    fun applyVariation(typeface: Typeface, weight: Int, italic: Boolean): Typeface =
        Typeface.create(typeface, weight, italic)
}
