/*
 * Holds a single shared default ContentPadding built from a zero FloatPair.
 */
package app.lazy;

import unit.FloatPair;

public final class LazyListDefaults {
    public static final ContentPadding defaultPadding = new ContentPadding(new FloatPair(0.0f, 0.0f), spacing.Spacing.paddingValues(0, 0, 0, 0, 15), null);
}
