/*
 * Holds the settings that decide how a popup is dismissed, focused, secured, clipped and sized.
 * The six-argument constructor fills decorFitsSystemWindows with false. hashCode is written by
 * hand instead of being generated.
 */
package app.ui.window

import androidx.compose.ui.window.SecureFlagPolicy

internal data class PopupOptions(
    val dismissOnBackPress: Boolean = false,
    val dismissOnClickOutside: Boolean = true,
    val focusable: Boolean = true,
    val securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    val clippingEnabled: Boolean = true,
    val usePlatformDefaultWidth: Boolean = true,
    val decorFitsSystemWindows: Boolean = false
) {
    constructor(
        dismissOnBackPress: Boolean = false,
        dismissOnClickOutside: Boolean = true,
        focusable: Boolean = true,
        securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
        clippingEnabled: Boolean = true,
        usePlatformDefaultWidth: Boolean = true,
    ) : this(
        dismissOnBackPress,
        dismissOnClickOutside,
        focusable,
        securePolicy,
        clippingEnabled,
        usePlatformDefaultWidth,
        false
    )

    /**
     * Folds each property in with the usual multiply-by-31 step, starting from
     * dismissOnClickOutside, which is folded in again after dismissOnBackPress. The hash depends
     * only on property values, so objects that the generated equals treats as equal still hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = dismissOnClickOutside.hashCode()
        result = 31 * result + dismissOnBackPress.hashCode()
        result = 31 * result + dismissOnClickOutside.hashCode()
        result = 31 * result + focusable.hashCode()
        result = 31 * result + securePolicy.hashCode()
        result = 31 * result + clippingEnabled.hashCode()
        result = 31 * result + usePlatformDefaultWidth.hashCode()
        result = 31 * result + decorFitsSystemWindows.hashCode()
        return result
    }
}
