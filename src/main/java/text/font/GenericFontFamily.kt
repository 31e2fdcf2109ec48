/*
 * A font family identified only by a generic name such as sans-serif.
 */
package text.font

class GenericFontFamily constructor(val name: String) : BaseFontFamily()
