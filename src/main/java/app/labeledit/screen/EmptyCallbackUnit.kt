/*
 * Another no-op callback, usable wherever a () -> Unit is required.
 */
package app.labeledit.screen

val EmptyCallbackUnit: () -> Unit = {}
