/*
 * A callable object whose invoke does nothing, usable as a no-op action.
 */
package app.ui

object EmptyAction : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
