/*
 * Tape feed phases. Only Start and Prepare can be cancelled; Start through Canceling count as in
 * progress, while None, Complete and Error are idle.
 */
package com.epson.labeleditorcore.viewmodel

enum class TapeFeedPhase {
    None,
    Start,
    Prepare,
    Processing,
    Canceling,
    Complete,
    Error,
    ;

    fun cancellable(): Boolean =
        when (this) {
            Start -> true
            Prepare -> true
            else -> false
        }

    val isProgress: Boolean
        get() =
            when (this) {
                Start -> true
                Prepare -> true
                Processing -> true
                Canceling -> true
                else -> false
            }
}
