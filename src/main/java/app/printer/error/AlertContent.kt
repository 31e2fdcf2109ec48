/*
 * What an error alert shows: the string key of its title and its message (a string key, or the
 * text itself where the error carries it). Made by PrintError.toAlert.
 */
package app.printer.error

data class AlertContent(val title: String, val message: String)
