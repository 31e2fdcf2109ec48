/*
 * Pairs a feed phase with a cancelled flag; once it is cancelled, cancellable is false whatever
 * the phase.
 */
package com.epson.labeleditorcore.viewmodel

class TapeFeedStatus(
    val tapeFeedPhase: TapeFeedPhase = TapeFeedPhase.None,
    val tapeFeedCanceled: Boolean = false,
) {
    val cancellable: Boolean get() = if (tapeFeedCanceled) false else tapeFeedPhase.cancellable()

    val isProgress: Boolean get() = tapeFeedPhase.isProgress
}
