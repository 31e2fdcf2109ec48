package app.lazy;

import androidx.compose.foundation.lazy.LazyListItemInfo;

import java.util.List;

/**
 * Reports an item count along with the LazyItemInfo entries for the items.
 */
public interface ItemProvider {
    int getItemCount();

    List<LazyListItemInfo> getItems();
}
