/*
 * Holds a list scroll position as a non-negative item index plus a pixel-style offset, each kept
 * twice: as a plain int for quick comparison and as a MutableState for observers. update checks
 * both values, then writes to a state only when its value actually changes.
 */
package app.lazy;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

public final class ScrollPosition {
    public boolean hasPendingScroll;
    public Object lastKey;
    public int index;
    public final MutableState<Integer> indexState;
    public int scrollOffset;
    public final MutableState<Integer> scrollOffsetState;

    /**
     * Throws IllegalArgumentException when either argument is negative. For example, update(3, 0)
     * while index is 3 and scrollOffset is 10 sets only scrollOffsetState.
     */
    public void update(int index, int scrollOffset) {
        if (!(index >= 0)) {
            throw new IllegalArgumentException(("Index should be non-negative (" + index + ')').toString());
        }
        if (!(scrollOffset >= 0)) {
            throw new IllegalArgumentException(("scrollOffset should be non-negative (" + scrollOffset + ')').toString());
        }
        if (index != this.index) {
            this.index = index;
            this.indexState.setValue(index);
        }
        if (scrollOffset != this.scrollOffset) {
            this.scrollOffset = scrollOffset;
            this.scrollOffsetState.setValue(scrollOffset);
        }
    }

    /**
     * Unlike update, the constructor does not check its arguments. Each state starts with the same
     * value as its int field.
     */
    public ScrollPosition(int index, int scrollOffset) {
        this.index = index;
        this.scrollOffset = scrollOffset;
        this.indexState = SnapshotStateKt.mutableStateOf(index, SnapshotStateKt.structuralEqualityPolicy());
        this.scrollOffsetState = SnapshotStateKt.mutableStateOf(this.scrollOffset, SnapshotStateKt.structuralEqualityPolicy());
    }
}
