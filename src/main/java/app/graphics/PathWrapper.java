/*
 * Defines a mutable path: absolute and relative drawing commands, whole shapes added from geometry
 * types, boolean combination of two paths, and whole-path translation by a packed long offset. The
 * companion helper fills in a default offset before calling addPath.
 */
package app.graphics;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.RoundRect;

public interface PathWrapper {
    void addOval(Rect rect);

    void addPath(PathWrapper path, long offset);

    void addRect(Rect rect);

    void addRoundRect(RoundRect roundRect);

    void arcTo(float x1, float y1, float x2, float y2);

    void close();

    void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3);

    boolean isConvex();

    boolean isEmpty();

    void lineTo(float x, float y);

    void moveTo(float x, float y);

    /**
     * The combined result of path1 and path2 under the int operation goes into this path, and the
     * method returns a boolean.
     */
    boolean op(PathWrapper path1, PathWrapper path2, int operation);

    void quadTo(float x1, float y1, float x2, float y2);

    void relativeCubicTo(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3);

    void relativeLineTo(float dx, float dy);

    void relativeMoveTo(float dx, float dy);

    void reset();

    void setFillType(int fillType);

    void translate(long offset);

    public final class PathWrapperCompanion {
        /**
         * The mask marks which arguments were left to their defaults; marker is not read.
         */
        public static void addPathDefault(PathWrapper path, PathWrapper other, long offset, int mask, Object marker) {
            // When bit 2 of the mask is set, the offset the caller passed is dropped and
            // Offset.Zero (packed as 0L) is used instead, so the other path is added without shifting it.
            if ((mask & 2) != 0) {
                offset = 0L;
            }
            path.addPath(other, offset);
        }
    }
}
