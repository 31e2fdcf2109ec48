package app.lazy;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

/**
 * Describes the items of a lazy list: how many there are, a key for each index, and the composable
 * content for an index within a given item scope.
 */
public interface LazyItemProvider {
    int getItemCount();

    Object getKey(int index);

    Function2<Composer, Integer, Unit> getContent(int index, LazyItemScope lazyItemScope);

    List<Integer> getKeyIndexes();
}
