/*
 * A shared no-op callback for parameters that need a () -> Unit.
 */
package app.labeledit.screen

val EmptyCallback: () -> Unit = {}
