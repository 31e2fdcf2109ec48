/*
 * Wraps any no-argument function in a class instance that forwards invoke to it.
 */
package app.labeledit.screen

class CallbackWrapper(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
