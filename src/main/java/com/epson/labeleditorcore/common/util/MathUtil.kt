/*
 * Converts angles between degrees and radians in Float and maps one point through an
 * android.graphics.Matrix.
 */
package com.epson.labeleditorcore.common.util

import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset

class MathUtil {
    companion object {
        fun degreeToRadian(degree: Float) = degree * Math.PI.toFloat() / 180.0f

        fun radianToDegree(radian: Float) = radian * 180.0f / Math.PI.toFloat()

        fun transformVector(vector: Offset, matrix: Matrix): Offset =
            FloatArray(2).run {
                // mapPoints applies the full matrix, translation included, and writes the result
                // into the two-element array.
                matrix.mapPoints(
                    this,
                    floatArrayOf(
                        vector.x, vector.y
                    )
                )
                Offset(this[0], this[1])
            }
    }
}
