/*
 * Optional frame attributes, where each field may be null.
 */
package app.frame

data class FrameAttributeData(
    val language: String?,
    val extTabName: String?,
    val limitDateTime: String?,
    val priority: Int?,
)
