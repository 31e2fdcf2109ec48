/*
 * Roots the sealed font-family hierarchy and exposes shared instances: a default family, four
 * generic families keyed by CSS-style names, and Unspecified.
 */
package text.font

sealed class FontFamily constructor(initialAsyncLoading: Boolean = true) {

    companion object {
        val Default: BaseFontFamily = DefaultFontFamily()

        /**
         * This is simply null, so an unspecified family is tested with a null check.
         */
        val Unspecified: FontFamily? = null

        val SansSerif: GenericFontFamily = GenericFontFamily(name = "sans-serif")
        val Serif: GenericFontFamily = GenericFontFamily(name = "serif")
        val Monospace: GenericFontFamily = GenericFontFamily(name = "monospace")
        val Cursive: GenericFontFamily = GenericFontFamily(name = "cursive")
    }
}
