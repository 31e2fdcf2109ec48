/*
 * Ties a lifecycle to an observer so that disposing this handle passes the observer back to the
 * lifecycle's c method.
 */
package app.home;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.k_2;

import runtime.DisposableHandle;

public final class LifecycleObserverDisposable implements DisposableHandle {
    public final Lifecycle lifecycle;
    public final k_2 observer;

    public LifecycleObserverDisposable(Lifecycle lifecycle, k_2 observer) {
        this.lifecycle = lifecycle;
        this.observer = observer;
    }

    @Override
    public void dispose() {
        // dispose does nothing else, so calling it twice simply calls c twice.
        this.lifecycle.c(this.observer);
    }
}
