package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.entity.TapeKind

/**
 * A pair of [TapeKind] and width.
 */
data class TapeKindAndWidth(val kind: TapeKind, val width: Double)
