/*
 * Undoes a screen's setup when disposed. It passes the observer to the lifecycle's c, resets the
 * shared FilterState, and clears the view model's search-input flag, in that order.
 */
package app.home;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.epson.labeleditorcore.viewmodel.HomeViewModel;

import filter.FilterState;

import androidx.compose.runtime.DisposableEffectResult;

public final class ScreenDisposable implements DisposableEffectResult {
    public final Lifecycle lifecycle;
    public final LifecycleEventObserver observer;
    public final FilterState filterState;
    public final HomeViewModel viewModel;

    public ScreenDisposable(Lifecycle lifecycle, LifecycleEventObserver observer, FilterState filterState, HomeViewModel model) {
        this.lifecycle = lifecycle;
        this.observer = observer;
        this.filterState = filterState;
        this.viewModel = model;
    }

    @Override
    public void dispose() {
        this.lifecycle.removeObserver(this.observer);

        // reset gets false, 1 and null for its remaining arguments, in companion default-argument
        // style.
        FilterState.FilterStateCompanion.reset(this.filterState, false, 1, null);

        // Sets the flag back to false so the search-input mode does not carry over after the
        // screen is gone.
        this.viewModel.isInputSearchText().setValue(false);
    }
}
