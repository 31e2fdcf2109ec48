/*
 * Lists states from Start through the discard choices to a read result.
 */
package com.epson.labeleditorcore.driver

enum class State {
    Start,
    DiscardOk,
    DiscardCancel,
    ReadError,
    ReadDone;
}
