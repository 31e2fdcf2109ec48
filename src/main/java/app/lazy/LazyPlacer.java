package app.lazy;

import androidx.compose.ui.layout.p0_2;

/**
 * Places one item at a packed long position within the given placement scope.
 */
public interface LazyPlacer {
    void place(p0_2 placementScope, long position, LazyItemPlacement lazyItemPlacement);
}
