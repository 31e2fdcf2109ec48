/*
 * Runs as a DisposableEffect body. On entering composition it publishes the measured trim display
 * size to the view model, and TrimSizeDisposable serves as the cleanup handle.
 */
package app.imagelabel

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

internal class SetTrimSizeEffect(private val viewModel: LabelEditViewModel, private val galdeRioShowWidth: Float, private val galdeRioShowHeight: Float) : (DisposableEffectScope) -> DisposableEffectResult {

    override operator fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // Overwrites any earlier size, and the width and height are dp values.
        viewModel.galdeRioShowSize.value = Size(galdeRioShowWidth, galdeRioShowHeight)
        return TrimSizeDisposable()
    }
}
