package ui.clickable

/**
 * A singleton repeat action that does nothing when invoked and returns Unit.
 */
object NoOpRepeat : () -> Unit {
    override operator fun invoke() = Unit
}
