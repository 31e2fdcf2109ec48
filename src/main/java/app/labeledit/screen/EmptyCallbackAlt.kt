/*
 * No-op callback value for places that require a () -> Unit.
 */
package app.labeledit.screen

val EmptyCallbackAlt: () -> Unit = {}
