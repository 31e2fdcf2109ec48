/*
 * Wraps a no-argument callback and forwards each call to it unchanged.
 */
package app.labeledit.actions

internal class ForwardAction(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
