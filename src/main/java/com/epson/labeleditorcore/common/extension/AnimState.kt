/*
 * Four visibility phases: two steady states and two in transition.
 */
package com.epson.labeleditorcore.common.extension

internal enum class AnimState {
    VISIBLE, INVISIBLE, APPEARING, DISAPPEARING
}
