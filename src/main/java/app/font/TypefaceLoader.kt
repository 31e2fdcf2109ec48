/*
 * Resolves a font family, weight, style and synthesis setting to an Android Typeface and memoizes
 * the result. loadTypeface builds a CacheKey and returns a cached Typeface on a hit. Otherwise it
 * dispatches on the family kind: generic and default families go through createSystemTypeface,
 * loaded families delegate to their PlatformTypeface, and list families are rejected.
 * createSystemTypeface uses the four legacy style bits from synthesisFlags below API 28, and
 * exact-weight creation through FontVariationHelper from API 28 on. The cache lives in the
 * companion object, so every TypefaceLoader instance shares it.
 */
package app.font

import android.graphics.Typeface
import android.os.Build
import android.util.LruCache as BoundedCache
import matcher.FontMatcher
import text.font.DefaultFontFamily
import text.font.FontFamily
import text.font.FontListFamily
import text.font.FontResource
import text.font.FontStyle
import text.font.FontSynthesis
import text.font.FontWeight
import text.font.GenericFontFamily
import text.font.LoadedFontFamily

class TypefaceLoader(
    private val fontMatcher: FontMatcher =
        FontMatcher(1),
    private val resourceLoader: FontResource.Loader
) {

    /**
     * Key for the shared cache, compared field by field. fontStyle and fontSynthesis are compared
     * through the matches helpers rather than plain ==.
     */
    class CacheKey(
        val fontFamily: FontFamily?,
        val fontWeight: FontWeight,
        val fontStyle: Int,
        val fontSynthesis: Int
    ) {
        /**
         * Uses the usual 31-multiplier hash: a null family contributes 0, and the weight enters as
         * its raw integer value.
         */
        override fun hashCode(): Int {
            var result = fontFamily?.hashCode() ?: 0
            result = 31 * result + fontWeight.weight
            result = 31 * result + fontStyle.hashCode()
            result = 31 * result + fontSynthesis.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CacheKey) return false
            if (fontFamily != other.fontFamily) return false
            if (fontWeight != other.fontWeight) return false
            if (!FontStyle.matches(fontStyle, other.fontStyle)) return false
            if (!FontSynthesis.matches(fontSynthesis, other.fontSynthesis)) return false
            return true
        }

        override fun toString(): String {
            return "CacheKey(fontFamily=$fontFamily, fontWeight=$fontWeight, " +
                    "fontStyle=${FontStyle.describe(fontStyle)}, " +
                    "fontSynthesis=${FontSynthesis.describe(fontSynthesis)})"
        }
    }

    fun loadTypeface(
        fontFamily: FontFamily?,
        fontWeight: FontWeight,
        fontStyle: Int,
        fontSynthesis: Int
    ): Typeface {
        val key = CacheKey(fontFamily, fontWeight, fontStyle, fontSynthesis)
        // A hit returns before the family-type checks below, so a cached key skips both the
        // rejection and the dispatch.
        typefaceCache.get(key)?.let { return it }

        if (fontFamily is FontListFamily) {
            // The font list of such a family is null here, so matching it fails.
            throw NullPointerException()
        }

        // Any FontFamily subtype not listed here ends in NoWhenBranchMatchedException, and nothing
        // is cached for it.
        val typeface = when (fontFamily) {
            is GenericFontFamily -> createSystemTypeface(fontFamily.name, fontWeight, fontStyle)
            // null is used for Default.
            is DefaultFontFamily, null -> createSystemTypeface(null, fontWeight, fontStyle)
            is LoadedFontFamily -> (fontFamily.typeface as PlatformTypeface).toTypeface(fontWeight, fontStyle, fontSynthesis)
            else -> throw NoWhenBranchMatchedException()
        }

        typefaceCache.put(key, typeface)
        return typeface
    }


    fun createSystemTypeface(
        familyName: String?,
        fontWeight: FontWeight,
        fontStyle: Int
    ): Typeface {
        // Style 0 is the upright style
        if (FontStyle.matches(fontStyle, 0) && fontWeight == FontWeight.Regular && (familyName == null || familyName.isEmpty())) {
            // An upright Regular request with no family name short-circuits to the shared default
            // face, with no style or variation work.
            return Typeface.DEFAULT
        }

        // Before API 28 only the four style constants exist, so the weight collapses to either
        // bold or not bold.
        if (Build.VERSION.SDK_INT < 28) {
            val style = synthesisFlags(fontWeight, fontStyle)
            return if (familyName == null || familyName.isEmpty()) {
                Typeface.defaultFromStyle(style)
            } else {
                Typeface.create(familyName, style)
            }
        }

        // From API 28 the base face is re-weighted to the exact numeric weight, so intermediate
        // weights are kept instead of collapsing to NORMAL or BOLD.
        val familyTypeface = if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, Typeface.NORMAL)
        return FontVariationHelper.applyVariation(
            familyTypeface,
            fontWeight.weight,
            FontStyle.matches(fontStyle, 1)
        )
    }

    companion object {
        /**
         * Shared by all loader instances and sized for 16 entries. Keys compare the family, so the
         * same weight and style in different families are stored separately.
         */
        private val typefaceCache = BoundedCache<CacheKey, Typeface>(16)

        /** Bold threshold is SemiBold */
        private val boldThreshold = FontWeight.SemiBold

        fun styleBits(isBold: Boolean, isItalic: Boolean): Int = when {
            isBold && isItalic -> Typeface.BOLD_ITALIC
            isBold -> Typeface.BOLD
            isItalic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }

        fun synthesisFlags(
            fontWeight: FontWeight,
            fontStyle: Int
        ): Int {
            // Example: a weight at or above SemiBold with the italic style yields
            // Typeface.BOLD_ITALIC, while a lighter upright weight yields Typeface.NORMAL.
            val needsBold = fontWeight >= boldThreshold
            // Style 1 is the italic style
            val needsItalic = FontStyle.matches(fontStyle, 1)
            return styleBits(needsBold, needsItalic)
        }
    }
}
