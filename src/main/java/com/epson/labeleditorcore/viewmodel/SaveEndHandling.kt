/*
 * Ends a local save by running the caller's saveEndAction and nothing else.
 */
package com.epson.labeleditorcore.viewmodel

internal fun finishSaveLocal(
    saveEndAction: () -> Unit
) {
    saveEndAction()
}
