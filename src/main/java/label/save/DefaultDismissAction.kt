/*
 * Empty callback used as the default dismiss action of showDisposeDialog.
 */
package label.save

val DefaultDismissAction: () -> Unit = {}
