/*
 * Groups a dialog's dismissal, secure-flag and width settings. The secondary constructor builds
 * the same options with usePlatformDefaultWidth fixed to true.
 */
package app.ui.window

import androidx.compose.ui.window.SecureFlagPolicy

internal data class DialogOptions(
    val dismissOnClickOutside: Boolean = true,
    val dismissOnBackPress: Boolean = true,
    val securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    val usePlatformDefaultWidth: Boolean = true,
) {
    constructor(
        dismissOnClickOutside: Boolean = true,
        dismissOnBackPress: Boolean = true,
        securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    ) : this(dismissOnClickOutside, dismissOnBackPress, securePolicy, true)
}
