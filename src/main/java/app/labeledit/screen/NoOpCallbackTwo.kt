/*
 * Empty click handler that absorbs navigation bar taps during import.
 */
package app.labeledit.screen

object NoOpCallbackTwo : () -> Unit {

    override fun invoke() {
        // No-op
    }

}
