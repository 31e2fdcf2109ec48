/*
 * A point of a block in millimetres: BlockInfo.points[0] is the origin and points[1] the far
 * corner (or a line's two ends). Saved as {"x": .., "y": ..} in the label document.
 */
package com.epson.labeleditorcore.entity

data class Position(var x: Double, var y: Double)
