/*
 * Ripple colours for a button's RippleDrawable, which needs a colour list: a button without
 * ripple colours gets a transparent one, so it shows no ripple.
 */
package ripple

import android.content.res.ColorStateList
import android.graphics.Color

object RippleColors {
    @JvmStatic
    fun sanitize(colors: ColorStateList?): ColorStateList =
        colors ?: ColorStateList.valueOf(Color.TRANSPARENT)
}
