/*
 * Holds a figure's fill mode, which defaults to none; validation always passes.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.entity.json.DocumentV1

class FillOption : ValidationInterface {

    constructor() {
        this.mode = FillMode.none
    }

    /**
     * Runs the no-argument constructor first, then replaces mode with the stored style's mode.
     */
    constructor(fillStyle: DocumentV1.Drawable.FigureParts.FillStyle) : this() {
        this.mode = fillStyle.mode
    }

    constructor(mode: FillMode = FillMode.none) {
        this.mode = mode
    }

    var mode: FillMode = FillMode.none // 図形の塗りつぶし設定


    override fun validation(): Boolean {
        return true
    }
}
