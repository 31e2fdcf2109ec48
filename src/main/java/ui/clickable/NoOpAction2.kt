/*
 * Empty callback used as the default long-press action for clickable.
 */
package ui.clickable

val NoOpAction: () -> Unit = {}
