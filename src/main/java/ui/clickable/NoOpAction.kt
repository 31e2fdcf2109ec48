package ui.clickable

/**
 * A shared function object whose invocation does nothing at all.
 */
object NoOpAction : () -> Unit {
    override operator fun invoke() = Unit
}
