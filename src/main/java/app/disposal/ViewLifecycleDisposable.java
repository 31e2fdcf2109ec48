/*
 * Disposes by passing its observer to the c method of the host view's lifecycleRegistry.
 */
package app.disposal;

import androidx.lifecycle.k_2;

import host.HostView;

import runtime.DisposableHandle;

public final class ViewLifecycleDisposable implements DisposableHandle {
    public final HostView view;
    public final k_2 observer;

    public ViewLifecycleDisposable(HostView hostView, k_2 observer) {
        this.view = hostView;
        this.observer = observer;
    }

    @Override
    public void dispose() {
        // The view is read at dispose time, so the registry used is whichever one the view holds
        // then.
        this.view.lifecycleRegistry.c(this.observer);
    }
}
