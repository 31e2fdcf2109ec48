/*
 * Lists the separator kinds: comma, tab, or no separator.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

enum class SeparatedType {
    Comma,
    Tab,
    None
}
