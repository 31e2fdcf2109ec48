/*
 * A frame's images together with its optional attributes.
 */
package app.frame

import com.epson.labeleditorcore.usecase.FrameImageData

data class FrameData(
    val images: List<FrameImageData>,
    val attribute: FrameAttributeData?,
)
