package app.lazy;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

/**
 * Declares lazy list content, either one keyed item at a time or a counted run of items with a key
 * function. The companion helper forwards to item, using a null key when the mask bit is set, and
 * ignores its marker.
 */
public interface LazyListScope {
    void item(Object key, Function3<? super LazyItemScope, ? super Composer, ? super Integer, Unit> content);

    /**
     * The key function maps each index in 0 until count to its key, and itemContent receives that
     * index.
     */
    void items(int count, Function1<? super Integer, ? extends Object> key, Function4<? super LazyItemScope, ? super Integer, ? super Composer, ? super Integer, Unit> itemContent);

    public final class LazyListScopeCompanion {
        // Passes a null key when the default bit of the mask is set, else the supplied key.
        public static void itemDefault(LazyListScope lazyListScope, Object key, Function3 content, int mask, Object marker) {
            if ((mask & 1) != 0) {
                key = null;
            }
            lazyListScope.item(key, content);
        }
    }
}
