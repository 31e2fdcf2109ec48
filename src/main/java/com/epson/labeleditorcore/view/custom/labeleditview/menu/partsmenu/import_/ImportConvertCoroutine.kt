/*
 * Runs loader.e(0) and then saver.g(0) in sequence; the second call starts only after the first
 * returns.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import q.t0_2
import app.lazy.c0_2

class ImportConvertCoroutine(
    private val loader: t0_2,
    private val saver: c0_2
) {
    suspend fun run() {
        loader.e(0)
        saver.g(0)
    }
}
