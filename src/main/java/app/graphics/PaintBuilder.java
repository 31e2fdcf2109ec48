/*
 * Collects paint settings through setters, most taking a float. Because it extends Density,
 * implementations also give unit conversion, and the color filter comes in as a
 * SizedLayoutFactory.
 */
package app.graphics;

import androidx.compose.ui.unit.Density;

public interface PaintBuilder extends Density {
    void setAlpha(float value);

    void setAntiAlias(boolean enabled);

    void setBlendMode(float value);

    void setColor(float value);

    void setColorFilter(SizedLayoutFactory colorFilterApplier);

    void setFilterQuality(long value);

    void setPathEffect(float value);

    void setShader(float value);

    void setStrokeCap(float value);

    void setStrokeDash(float value);

    void setStrokeJoin(float value);

    void setStrokeMiterLimit(float value);

    void setStrokeWidth(float value);
}
