package app.lazy;

import androidx.compose.ui.layout.c0_2;

/**
 * Turns an item's index, key and measured placeables into a LazyMeasuredItem.
 */
public interface LazyMeasureRouter {
    LazyMeasuredItem measureItem(int index, Object key, c0_2[] placeables);
}
