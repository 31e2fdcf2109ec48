/*
 * Disposes by passing its observer to the c method of the host view's lifecycleRegistry.
 */
package app.disposal;

import androidx.lifecycle.LifecycleEventObserver;

import host.HostView;

import androidx.compose.runtime.DisposableEffectResult;

public final class ViewLifecycleDisposable implements DisposableEffectResult {
    public final HostView view;
    public final LifecycleEventObserver observer;

    public ViewLifecycleDisposable(HostView hostView, LifecycleEventObserver observer) {
        this.view = hostView;
        this.observer = observer;
    }

    @Override
    public void dispose() {
        // The view is read at dispose time, so the registry used is whichever one the view holds
        // then.
        this.view.lifecycleRegistry.removeObserver(this.observer);
    }
}
