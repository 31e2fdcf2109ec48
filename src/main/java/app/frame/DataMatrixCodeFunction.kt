/*
 * Exposes the loader's Data Matrix bitmap method as a function value. The code, shape and macro
 * arguments map to content, shape type and prefix type, and the result is passed back unchanged.
 */
package app.frame

import android.graphics.Bitmap
import com.epson.lwprint.sdk.LWPrintDataMatrix

class DataMatrixCodeFunction(private val owner: TapeLabelLoader) :
    Function3<String, LWPrintDataMatrix.ShapeType, LWPrintDataMatrix.PrefixType, Bitmap?> {
    override fun invoke(
        code: String,
        shape: LWPrintDataMatrix.ShapeType,
        macro: LWPrintDataMatrix.PrefixType
    ): Bitmap? {
        return owner.makeDataMatrix(
            code,
            shape,
            macro
        )
    }
}
