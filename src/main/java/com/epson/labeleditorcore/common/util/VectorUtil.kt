/*
 * Two-dimensional vector math over the dx and dy of CGVector: the z part of the cross product, the
 * cosine of the angle between two vectors, length, scaling to unit length, and rotation by
 * radians. Every result is Float. A zero-length vector divides by zero in dot and normalize, which
 * in Float gives NaN or Infinity instead of an exception.
 */
package com.epson.labeleditorcore.common.util

import logging.AppLogger
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class VectorUtil {

    companion object {
        /**
         * Returns the cross-product of the two vectors.
         *
         * @param [vecA]
         *   One of the two vectors.
         *
         * @param [vecB]
         *   One of the two vectors.
         *
         */
        fun cross(vecA: CGVector, vecB: CGVector): Float {
            // Positive when vecB lies counterclockwise from vecA in a frame where y points up, for
            // example (1,0) × (0,1) = 1·1 − 0·0 = 1.
            return vecA.dx * vecB.dy - vecA.dy * vecB.dx
        }

        /**
         * Returns the scalar-product of the two vectors divided by their lengths.
         *
         * @param [vecA]
         *    One of the two vectors.
         *
         * @param [vecB]
         *    One of the two vectors.
         *
         * @return
         *    Returns a Float value between -1 and 1.
         *
         */
        fun dot(vecA: CGVector, vecB: CGVector): Float {
            // Dividing by both lengths yields the cosine of the angle between them: (1,0) and
            // (1,1) give 1 / (1·√2) ≈ 0.707.
            return (vecA.dx * vecB.dx + vecA.dy * vecB.dy) / (sqrt(vecA.dx * vecA.dx + vecA.dy * vecA.dy) * sqrt(vecB.dx * vecB.dx + vecB.dy * vecB.dy))
        }

        /**
         * Return the length of the vector.
         *
         * @param [vec]
         *    A vector.
         */
        fun length(vec: CGVector): Float {
            return sqrt(vec.dx * vec.dx + vec.dy * vec.dy)
        }

        /**
         * Returns a normalized vector.
         *
         * @param [vec]
         *    A vector.
         *
         */
        fun normalize(vec: CGVector): CGVector {
            val distance = sqrt(vec.dx * vec.dx + vec.dy * vec.dy)
            // Only logs a warning and carries on, so a zero vector comes back with NaN components
            // from 0 / 0.
            if (distance == 0f) {
                AppLogger.logger.warn("VectorUtil.normalize: Vectors of length 0 can not be normalized.")
            }

            return CGVector(vec.dx / distance, vec.dy / distance)
        }

        /**
         * Returns a vector rotated by a specified angle.
         *
         * @param [vec]
         *    A vector.
         *
         * @param [radian]
         *    A angle.
         *
         */
        fun rotate(vec: CGVector, radian: Float): CGVector {
            // Applies the standard rotation matrix; with y pointing up, positive radians turn
            // counterclockwise, so (1,0) rotated by π/2 gives about (0,1).
            return CGVector(
                vec.dx * cos(radian) - vec.dy * sin(radian),
                vec.dx * sin(radian) + vec.dy * cos(radian),
            )
        }
    }
}
