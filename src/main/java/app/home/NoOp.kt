/*
 * Defines disagreeAction, a callback whose call has no effect.
 */
package app.home

val disagreeAction: () -> Unit = {}
