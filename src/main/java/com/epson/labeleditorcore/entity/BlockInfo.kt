/*
 * Describes where an object sits: two corner points plus rotation and the flip, flop and lock
 * flags. Position, size and extent all come from points[0] as the origin and points[1] as the far
 * corner.
 */
package com.epson.labeleditorcore.entity

class BlockInfo : ValidationInterface {
    /**
     * Empty after the no-argument constructor, so every derived getter throws an index error until
     * two points are set.
     */
    var points = arrayOf<Position>()
    var rotation = 0.0f
    var flipped = false
    var flopped = false
    var locked = false
    @set:JvmName("setIsFlipped") var isFlipped: Boolean get() = flipped; set(value) { flipped = value }
    @set:JvmName("setIsFlopped") var isFlopped: Boolean get() = flopped; set(value) { flopped = value }
    @set:JvmName("setIsLocked") var isLocked: Boolean get() = locked; set(value) { locked = value }

    val positionX: Double
        get() {
            return points[0].x
        }

    val positionY: Double
        get() {
            return points[0].y
        }

    val width: Double
        get() {
            // Size is the difference between the corners, so points (10,5) and (40,25) give width
            // 30 and height 20. Reversed corners give negative values.
            return points[1].x - points[0].x
        }

    val height: Double
        get() {
            return points[1].y - points[0].y
        }

    val maxX: Double
        get() {
            return points[1].x
        }

    val maxY: Double
        get() {
            return points[1].y
        }

    override fun validation(): Boolean {
        return true
    }

    constructor()

    constructor(xMM: Double, yMM: Double, widthMM: Double, heightMM: Double) {
        points += Position(xMM, yMM)
        points += Position(xMM + widthMM, yMM + heightMM)
    }

    constructor(points: Array<Position>) {
        this.points = points
        this.rotation = 0.0f
        this.flipped = false
        this.flopped = false
        this.locked = false
    }

    /**
     * The copy gets this object's points array itself rather than a new array. Rotation and the
     * flags are primitive values, so later changes to them stay separate between the two objects.
     */
    fun copy(): BlockInfo {
        val copy = BlockInfo()
        copy.points = this.points
        copy.rotation = this.rotation
        copy.flipped = this.flipped
        copy.flopped = this.flopped
        copy.locked = this.locked
        return copy
    }


}
