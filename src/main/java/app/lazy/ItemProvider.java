package app.lazy;

import java.util.List;

/**
 * Reports an item count along with the LazyItemInfo entries for the items.
 */
public interface ItemProvider {
    int getItemCount();

    List<LazyItemInfo> getItems();
}
