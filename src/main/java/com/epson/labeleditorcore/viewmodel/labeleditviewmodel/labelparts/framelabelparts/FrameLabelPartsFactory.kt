/*
 * Builds frame parts, either empty and covering the editable area or restored from a saved
 * BorderObject. A new frame sits at the horizontal and top margins and takes the editable area's
 * size in millimetres. It has no images or mode and is unconfirmed, so its first endEdit only
 * confirms it. A restored frame takes its stored geometry and is already confirmed.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts

import app.text.TextUtils2
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.BorderDrawMode
import com.epson.labeleditorcore.entity.BorderObject
import com.epson.labeleditorcore.usecase.FrameImageData
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class FrameLabelPartsFactory {
    /*
      新規作成
       */
    fun create(viewModel: LabelEditViewModel): FrameLabelParts {
        val height = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value).toFloat()
        val width = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.width, viewModel.dpi.value).toFloat()
        return FrameLabelParts(
            x = viewModel.horizontalMarginValueMM.value.toFloat() ,
            y = UnitUtil.pixelToMM(viewModel.labelTopMargin.value, viewModel.dpi.value).toFloat(),
            width = width,
            height = height,
            isFocus = true,
            rotation = 0f,
            isMirrorHorizontal = false,
            isMirrorVertical = false,
            isLocked = false,
            imageLeft = null, // 新規のためnull
            imageRight = null,
            imageCenter = null,
            drawMode = null,
            imageName = null, // 新規のためnull
            isConfirm = false, // 新規のためfalse
            viewModel = viewModel,
        )
    }

    /*
        保存済みのBorderObjectから作成
       */
    fun create(borderOption: BorderObject, viewModel: LabelEditViewModel): FrameLabelParts {
        // Stored position and size are used as they are; flopped maps to horizontal mirroring and
        // flipped to vertical.
        return FrameLabelParts(
            x = borderOption.blockInfo.positionX.toFloat(),
            y = borderOption.blockInfo.positionY.toFloat(),
            width = borderOption.blockInfo.width.toFloat(),
            height = borderOption.blockInfo.height.toFloat(),
            isFocus = false,
            rotation = borderOption.blockInfo.rotation,
            isMirrorHorizontal = borderOption.blockInfo.flopped,
            isMirrorVertical = borderOption.blockInfo.flipped,
            isLocked = borderOption.blockInfo.locked,
            imageLeft = if (borderOption.isEmpty.not()) {
                TextUtils2.decodeBase64Bitmap(borderOption.sourceLeft)
            } else {
                null
            },
            imageRight = if (borderOption.isEmpty.not()) {
                TextUtils2.decodeBase64Bitmap(borderOption.sourceRight)
            } else {
                null
            },
            imageCenter = if (borderOption.isEmpty.not()) {
                TextUtils2.decodeBase64Bitmap(borderOption.sourceCenter)
            } else {
                null
            },
            drawMode = if (borderOption.isEmpty.not()) {
                // Each saved border mode maps to the draw mode of the same name.
                when (borderOption.mode) {
                    BorderDrawMode.repeatMode -> {
                        FrameImageData.DrawMode.repeatMode
                    }
                    BorderDrawMode.expandMode -> {
                        FrameImageData.DrawMode.expandMode
                    }
                }
            } else {
                null
            },
            imageName = if (borderOption.isEmpty.not())  {
                borderOption.imageName
            } else {
                null
            },
            isConfirm = true, // 既存のものなのでtrue
            viewModel = viewModel,
        )
    }
}
