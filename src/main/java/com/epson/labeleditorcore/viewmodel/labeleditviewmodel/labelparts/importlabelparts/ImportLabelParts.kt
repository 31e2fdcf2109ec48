/*
 * Contract for parts that refresh their content when the current import page changes.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

interface ImportLabelParts {
    fun changePage()
}
