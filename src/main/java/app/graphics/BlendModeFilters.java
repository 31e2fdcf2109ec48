/*
 * Creates Android BlendModeColorFilter objects from a packed long color and an int blend mode.
 */
package app.graphics;

import android.graphics.BlendModeColorFilter;

public final class BlendModeFilters {
    public static final BlendModeFilters INSTANCE = new BlendModeFilters();

    /**
     * The long color goes through TextUtils2.toArgbInt and the int mode through toBlendMode before
     * the platform filter is built.
     */
    public final BlendModeColorFilter createBlendFilter(long color, int mode) {
        return new BlendModeColorFilter(app.text.TextUtils2.toArgbInt(color), compat.ComposableLambdaFactory.toBlendMode(mode));
    }
}
