/*
 * Turns a policy into a secure flag: Inherit copies the host's value, and the other two force the
 * flag on or off.
 */
package app.ui.window

import androidx.compose.ui.window.SecureFlagPolicy

internal fun SecureFlagPolicy.applySecureFlag(secureFlagSetOnHost: Boolean): Boolean {
    return when (this) {
        SecureFlagPolicy.Inherit -> secureFlagSetOnHost
        SecureFlagPolicy.SecureOn -> true
        SecureFlagPolicy.SecureOff -> false
    }
}
