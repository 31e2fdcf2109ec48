/*
 * Logs each new value of a Published runtime-permission boolean. The previous value and the
 * publisher argument are unused.
 */
package com.epson.labeleditorcore.viewmodel

import logging.AppLogger
import com.epson.labeleditorcore.common.util.Published

internal object RuntimePermissionRequestLogger : (Boolean, Boolean, Published<Boolean>) -> Unit {

    override fun invoke(value: Boolean, p2: Boolean, p3: Published<Boolean>) {
        AppLogger.write("$value")
    }
}
