/*
 * Holds a font weight as an integer that must lie in 1 to 1000. Ordering, equality and hash all
 * come straight from that integer, so comparisons stay consistent with equals. The companion holds
 * the nine standard steps and two aliases.
 */
package text.font

class FontWeight(val weight: Int) : Comparable<FontWeight> {
    init {
        // FontWeight(0) or FontWeight(1001) throws IllegalArgumentException at construction.
        require(weight in 1..1000) { "Font weight can be in range [1, 1000]. Current value: $weight" }
    }

    override operator fun compareTo(other: FontWeight): Int =
        weight.compareTo(other.weight)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeight) return false

        if (weight != other.weight) return false

        return true
    }

    override fun hashCode(): Int {
        return weight
    }

    override fun toString(): String {
        return "FontWeight(weight=$weight)"
    }

    companion object {
        val Thin = FontWeight(100)
        val ExtraLight = FontWeight(200)
        val Light = FontWeight(300)
        val Normal = FontWeight(400)
        val Medium = FontWeight(500)
        val SemiBold = FontWeight(600)
        val Bold = FontWeight(700)
        val ExtraBold = FontWeight(800)
        val Black = FontWeight(900)

        val Regular = Normal
        val Standard = Medium

        /**
         * Regular and Standard are the Normal and Medium instances themselves, so this lists nine
         * distinct weights rising from 100 to 900.
         */
        val All = listOf(
            Thin,
            ExtraLight,
            Light,
            Regular,
            Standard,
            SemiBold,
            Bold,
            ExtraBold,
            Black
        )
    }
}
