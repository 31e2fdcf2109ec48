/*
 * Any receive attempt counts as received, including ReceiveFailure; only None does not.
 */
package com.epson.labeleditorcore.common.customview

enum class FontReceiveState {
    None,
    ReceiveSuccess,
    ReceiveFailure;

    fun isFontReceived(): Boolean {
        return this != None
    }
}
