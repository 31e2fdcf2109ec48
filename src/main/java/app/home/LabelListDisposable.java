/*
 * On dispose, clears the view model's label list and sets its tap-disable flag back to false.
 */
package app.home;

import com.epson.labeleditorcore.viewmodel.HomeViewModel;

import androidx.compose.runtime.DisposableEffectResult;

public final class LabelListDisposable implements DisposableEffectResult {
    public final HomeViewModel viewModel;

    public LabelListDisposable(HomeViewModel model) {
        this.viewModel = model;
    }

    @Override
    public void dispose() {
        // Clears the list held by the state in place. It does not replace the list, so setValue is
        // never called on that state.
        this.viewModel.getLabelDataList().getValue().clear();
        this.viewModel.isTapDisable().setValue(false);
    }
}
