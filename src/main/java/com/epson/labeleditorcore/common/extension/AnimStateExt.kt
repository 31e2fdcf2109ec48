package com.epson.labeleditorcore.common.extension

import androidx.compose.animation.core.MutableTransitionState

/** Where a visibility transition stands: shown, hidden, or on its way to one of them. */
internal fun MutableTransitionState<Boolean>.animState(): AnimState = when {
    currentState && targetState -> AnimState.VISIBLE
    !currentState && !targetState -> AnimState.INVISIBLE
    targetState -> AnimState.APPEARING
    else -> AnimState.DISAPPEARING
}
