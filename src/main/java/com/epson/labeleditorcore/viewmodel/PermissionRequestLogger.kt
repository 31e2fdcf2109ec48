/*
 * Callback for a Published permission-request flag that only logs the new value and ignores the
 * other two arguments.
 */
package com.epson.labeleditorcore.viewmodel

import logging.AppLogger
import com.epson.labeleditorcore.common.util.Published

internal object PermissionRequestLogger : (Boolean, Boolean, Published<Boolean>) -> Unit {
    override fun invoke(value: Boolean, p2: Boolean, p3: Published<Boolean>) {
        AppLogger.write("$value")
    }
}
