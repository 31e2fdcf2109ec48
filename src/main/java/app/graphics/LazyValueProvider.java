/*
 * Adapts a ValueProvider so that get returns a fresh LayoutHolder around whatever the delegate
 * supplies.
 */
package app.graphics;

import holders.LayoutHolder;
import holders.LayoutNode;

import provider.ValueProvider;

public final class LazyValueProvider implements ValueProvider {
    public final Object delegate;

    public LazyValueProvider() {
        this.delegate = new DefaultValueProvider();
    }

    public LazyValueProvider(ValueProvider valueProvider) {
        this.delegate = valueProvider;
    }

    @Override
    public Object get() {
        // Calls the delegate on every get, so no result is cached. The cast throws if the delegate
        // does not supply a LayoutNode.
        return new LayoutHolder((LayoutNode) ((ValueProvider) this.delegate).get());
    }
}
