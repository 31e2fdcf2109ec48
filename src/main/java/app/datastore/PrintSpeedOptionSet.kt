package app.datastore

/**
 * What the objects of a label ask of the print speed, as bits: BIT_1 asks for low speed, BIT_2
 * for middle speed, BIT_8 and BIT_16 mark 1-D and 2-D codes for printers that print them at a
 * speed of their own. Graphics ask for low speed, codes for middle speed; other objects are only
 * recorded.
 */
class PrintSpeedOptionSet(val rawValue: Int) {

    fun union(other: PrintSpeedOptionSet) = PrintSpeedOptionSet(rawValue or other.rawValue)

    fun intersects(other: PrintSpeedOptionSet) = (rawValue and other.rawValue) != 0

    override fun equals(other: Any?) = other is PrintSpeedOptionSet && other.rawValue == rawValue

    override fun hashCode() = rawValue

    override fun toString() = "PrintSpeedOptionSet($rawValue)"

    companion object {
        val BIT_1 = PrintSpeedOptionSet(1)
        val BIT_2 = PrintSpeedOptionSet(2)
        val BIT_4 = PrintSpeedOptionSet(4)
        val BIT_8 = PrintSpeedOptionSet(8)
        val BIT_16 = PrintSpeedOptionSet(16)
        val STANDARD = PrintSpeedOptionSet(0)
        val GRAPHIC = BIT_1
        val OBJECT = BIT_4
        val BARCODE_1D = BIT_2.union(BIT_8)
        val BARCODE_2D = BIT_2.union(BIT_16)
    }
}
