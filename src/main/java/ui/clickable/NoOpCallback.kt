package ui.clickable

/**
 * A stateless singleton callback that does nothing; it serves as a default handler.
 */
object NoOpCallback : () -> Unit {
    override operator fun invoke() = Unit
}
