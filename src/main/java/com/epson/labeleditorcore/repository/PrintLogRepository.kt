/*
 * Contract to send the print log, given an Android Context.
 */
package com.epson.labeleditorcore.repository

import android.content.Context

interface PrintLogRepository {
    fun sendLog(context: Context)
}
