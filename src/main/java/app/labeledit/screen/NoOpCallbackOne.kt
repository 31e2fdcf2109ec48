/*
 * Empty click handler that absorbs taps on the bottom strip.
 */
package app.labeledit.screen

object NoOpCallbackOne : () -> Unit {
    override fun invoke() {
        // No-op
    }
}
