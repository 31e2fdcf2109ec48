/*
 * Wraps a mutable paint behind paired getters and setters for each drawing property, and exposes
 * the underlying Android Paint through getNativePaint. Color is passed as a packed long. Blend
 * mode, filter quality and stroke cap are plain ints, while path effect, color filter and shader
 * are objects.
 */
package app.graphics;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;

public interface PaintWrapper {
    float getAlpha();

    int getBlendMode();

    ColorFilter getColorFilter();

    long getColor();

    int getFilterQuality();

    Paint getNativePaint();

    PathEffect getPathEffect();

    Shader getShader();

    int getStrokeCap();

    float getStrokeMiterLimit();

    float getStrokeWidth();

    void setAlpha(float alpha);

    void setBlendMode(int blendMode);

    void setColor(long color);

    void setColorFilter(ColorFilter colorFilter);

    void setFilterQuality(int filterQuality);

    void setPathEffect(PathEffect pathEffect);

    void setShader(Shader shader);

    void setStrokeCap(int strokeCap);

    void setStrokeMiterLimit(float miterLimit);

    void setStrokeWidth(float width);
}
