/*
 * Adapts the loader's Data Matrix bitmap method to a function value. Code, shape and macro become
 * content, shape type and prefix type, and the result is returned as is.
 */
package app.frame

import android.graphics.Bitmap
import com.epson.lwprint.sdk.LWPrintDataMatrix

class DataMatrixFunction(private val owner: TapeLabelLoader) :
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
