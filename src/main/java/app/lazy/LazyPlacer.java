package app.lazy;

import androidx.compose.ui.layout.Placeable;

/**
 * Places one item at a packed long position within the given placement scope.
 */
public interface LazyPlacer {
    void place(Placeable.PlacementScope placementScope, long position, LazyItemPlacement lazyItemPlacement);
}
