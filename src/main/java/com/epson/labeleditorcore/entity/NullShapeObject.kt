/*
 * A NullType object is placed by its position and size in millimetres, or by a document block, and
 * carries line and fill options. It has no drawing or extent code of its own. Its validation does
 * not consult either option, so their values are never clamped through this object.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.entity.json.DocumentV1

/**
 * Object for figure
 */
class NullShapeObject : ObjectBase, ValidationInterface {

    var lineOption: LineOption = LineOption()
    var fillOption: FillOption = FillOption()

    /**
     * Constructor
     */
    constructor(
        lineOption: LineOption, fillOption: FillOption,
        xMM: Double, yMM: Double, widthMM: Double, heightMM: Double
    ) : super(ObjectType.NullType, xMM, yMM, widthMM, heightMM) {
        // The option instances passed in are stored as given, so a caller that later changes them
        // also changes this object.
        this.lineOption = lineOption
        this.fillOption = fillOption
    }

    /**
     * Constructor
     */
    constructor(
        blockInfo: DocumentV1.Drawable.BlockProperty,
        lineStyle: DocumentV1.Drawable.FigureParts.LineStyle,
        fillStyle: DocumentV1.Drawable.FigureParts.FillStyle
    ) : super(ObjectType.NullType, blockInfo) {
        // The document constructor replaces both defaults with options built from the stored
        // styles.
        lineOption = LineOption(lineStyle)
        fillOption = FillOption(fillStyle)
    }

    /**
     * Validate the data.
     */
    override fun validation(): Boolean {
        // This returns true regardless of the width in lineOption or the values in fillOption.
        return true
    }
}
