/*
 * Produces a MeasureResult from a packed maximum size, a layout direction and a density.
 */
package app.graphics;

import androidx.compose.ui.layout.MeasureResult;
import androidx.compose.ui.unit.LayoutDirection;

import androidx.compose.ui.unit.Density;

public interface SizedLayoutFactory {
    MeasureResult measure(long maxMeasurableSize, LayoutDirection layoutDirection, Density density);
}
