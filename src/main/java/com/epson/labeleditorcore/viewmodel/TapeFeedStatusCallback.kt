/*
 * Tape-feed status handler. Of its three arguments it uses only the new status value, and all it
 * does is log it.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.common.util.Published
import logging.AppLogger

internal object TapeFeedStatusCallback : (TapeFeedStatus, TapeFeedStatus, Published<TapeFeedStatus>) -> Unit {

    override fun invoke(value: TapeFeedStatus, oldValue: TapeFeedStatus, tapeFeedStatusPublished: Published<TapeFeedStatus>) {
        AppLogger.log("$value")
    }
}
