/*
 * Ties a lifecycle to an observer so that disposing this handle passes the observer back to the
 * lifecycle's c method.
 */
package app.home;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import androidx.compose.runtime.DisposableEffectResult;

public final class LifecycleObserverDisposable implements DisposableEffectResult {
    public final Lifecycle lifecycle;
    public final LifecycleEventObserver observer;

    public LifecycleObserverDisposable(Lifecycle lifecycle, LifecycleEventObserver observer) {
        this.lifecycle = lifecycle;
        this.observer = observer;
    }

    @Override
    public void dispose() {
        // dispose does nothing else, so calling it twice simply calls removeObserver twice.
        this.lifecycle.removeObserver(this.observer);
    }
}
