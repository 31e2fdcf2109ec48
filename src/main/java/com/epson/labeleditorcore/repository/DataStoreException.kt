/*
 * A Throwable carrying a DataStoreError, which AppLogger logs as soon as it is constructed.
 */
package com.epson.labeleditorcore.repository

import logging.AppLogger

class DataStoreException(error: DataStoreError) : Throwable() {
    val errorType: DataStoreError = error

    init {
        AppLogger.logError(this, error.toString())
    }
}
