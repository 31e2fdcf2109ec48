/*
 * Empty callback used as the default confirm action of showDisposeDialog.
 */
package label.save

val DefaultConfirmAction: () -> Unit = {}
