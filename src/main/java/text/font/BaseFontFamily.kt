/*
 * A sealed layer under FontFamily; Default and every GenericFontFamily have this type.
 */
package text.font

sealed class BaseFontFamily constructor() : FontFamily(initialAsyncLoading = true)
