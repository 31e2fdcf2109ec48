/*
 * Empty callback used as the default trigger action for clickable.
 */
package ui.clickable

val NoOpTrigger: () -> Unit = {}
