/*
 * Wraps a fixed value as an error callback that dispatches it, whatever the throwable.
 */
package app.callback

/**
 * Handler that ignores the given throwable and passes [value] to [target].
 */
class DispatchLambda(
    private val target: DispatchTarget,
    private val value: Any?
) : ((Throwable) -> Unit) {
    override operator fun invoke(e: Throwable) {
        target.dispatch(value)
    }
}
