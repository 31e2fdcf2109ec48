/*
 * Cleanup handle of SetTrimSizeEffect; the published size stays when the trim box leaves.
 */
package app.imagelabel

import androidx.compose.runtime.DisposableEffectResult

internal class TrimSizeDisposable : DisposableEffectResult {
    override fun dispose() {}
}
