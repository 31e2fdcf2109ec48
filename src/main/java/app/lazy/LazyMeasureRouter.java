package app.lazy;

import androidx.compose.ui.layout.Placeable;

/**
 * Turns an item's index, key and measured placeables into a LazyMeasuredItem.
 */
public interface LazyMeasureRouter {
    LazyMeasuredItem measureItem(int index, Object key, Placeable[] placeables);
}
