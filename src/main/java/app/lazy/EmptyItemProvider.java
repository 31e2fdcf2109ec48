/*
 * Provides an ItemProvider with no items, using one shared instance and one shared empty list for
 * every caller.
 */
package app.lazy;

import androidx.compose.foundation.lazy.LazyListItemInfo;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyItemProvider implements ItemProvider {
    public static final EmptyItemProvider instance = new EmptyItemProvider();
    /**
     * Always returned by getItems, so callers all see the same empty list.
     */
    public static final List<LazyListItemInfo> items = CollectionsKt.emptyList();

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public List<LazyListItemInfo> getItems() {
        return items;
    }
}
