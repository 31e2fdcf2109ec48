/*
 * The effect of the home screen's label panel: entering composition does nothing, and leaving it
 * clears the label list and the tap-disable flag through LabelListDisposable.
 */
package app.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.epson.labeleditorcore.viewmodel.HomeViewModel

class HomeBodyEffect(private val viewModel: HomeViewModel) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = LabelListDisposable(viewModel)
}
