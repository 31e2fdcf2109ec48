/*
 * Builds date label parts, either fresh from the editor's current state or from a saved
 * DateObject. A new part is sized from the default font size for the editable area's height, by
 * measuring a one-character frame. It takes the current time, with the date format read from
 * shared preferences or else the editor's first format entry. A loaded part copies geometry, text
 * styling, date, time and format from the saved object. Both paths finish by calling
 * updateFontName and then updateText on the built part.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts

import android.content.Context
import logging.AppLogger
import app.text.TextUtils2.Companion.getLocalizedString
import com.epson.labeleditorcore.common.util.DateUtil
import com.epson.labeleditorcore.common.util.FontUtil
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.entity.DateObject
import com.epson.labeleditorcore.entity.TextAlign
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelPartsFactory
import java.time.LocalDateTime

class DateLabelPartsFactory {
    /*
        新規作成
     */
    fun create(viewModel: LabelEditViewModel): DateLabelParts {
        // A null font from the view model falls back to the localized default font name.
        val fontName = viewModel.font() ?: getLocalizedString("common_default", viewModel.context)
        // The editable area's pixel height is converted to millimetres at the current dpi, so the
        // default font size can be chosen for that height.
        val height = UnitUtil.pixelToMM(viewModel.editableLocalRect.value.height, viewModel.dpi.value)
            .toFloat()
        val defaultFontSize = LabelPartsFactory.defaultFontSize(viewModel, height, fontName)
        val typeface = FontUtil.getTypeface(fontName, false, false)
        // The starting frame is measured for the single character "a", horizontal and with no
        // spacing; its pixel size becomes the part's width and height in millimetres.
        val frameSize = FontUtil.getFrameSize(viewModel.context,"a", defaultFontSize, charSpacing = 0, lineSpacing = 0, isVertical = false, typeface = typeface, dpi = viewModel.dpi.value)
        // The new part starts focused, unrotated, unmirrored and unlocked at the view model's add
        // position; when no format is saved, dateFormatDataArray must hold at least one entry.
        val dateLabelParts = DateLabelParts(
            x = viewModel.addPartsPositionX,
            y = viewModel.addPartsPositionY,
            width = UnitUtil.pixelToMM(frameSize.width, viewModel.dpi.value).toFloat(),
            height = UnitUtil.pixelToMM(frameSize.height, viewModel.dpi.value)
                .toFloat(),
            isFocus = true,
            rotation = 0f,
            isMirrorHorizontal = false,
            isMirrorVertical = false,
            isLocked = false,
            fontName = fontName,
            fontSize = defaultFontSize,
            charSpacing = 0f,
            lineSpacing = 0f,
            isBold = false,
            isItalic = false,
            isUnderline = false,
            isInvert = false,
            isVertical = false,
            textAlign = TextAlign.left,
            date = LocalDateTime.now(),
            format = restoreSavedFormat(viewModel.context) ?: viewModel.dateFormatDataArray[0].format,
            viewModel = viewModel,
        )
        AppLogger.log("format:${restoreSavedFormat(viewModel.context)}")
        dateLabelParts.updateFontName()
        dateLabelParts.updateText()
        return dateLabelParts
    }

    /*
        保存済みのDateObjectから作成
     */
    internal fun create(dateOption: DateObject, viewModel: LabelEditViewModel): DateLabelParts {
        // Block position and size are taken as stored, flopped maps to horizontal mirroring and
        // flipped to vertical, and the saved date and time strings are joined into one
        // LocalDateTime; the loaded part starts without focus.
        val fontInfo = dateOption.textOption.fontInfo
        val dateLabelParts = DateLabelParts(
            x = dateOption.blockInfo.positionX.toFloat(),
            y = dateOption.blockInfo.positionY.toFloat(),
            width = dateOption.blockInfo.width.toFloat(),
            height = dateOption.blockInfo.height.toFloat(),
            isFocus = false,
            rotation = dateOption.blockInfo.rotation,
            isMirrorHorizontal = dateOption.blockInfo.flopped,
            isMirrorVertical = dateOption.blockInfo.flipped,
            isLocked = dateOption.blockInfo.locked,
            fontName = dateOption.textOption.fontInfo.fontName,
            fontSize = fontInfo.fontSize,
            charSpacing = dateOption.textOption.charSpacing,
            lineSpacing = dateOption.textOption.lineSpacing,
            isBold = fontInfo.bold,
            isItalic = fontInfo.italic,
            isUnderline = fontInfo.underline,
            isInvert = fontInfo.invert,
            isVertical = dateOption.textOption.vertical,
            textAlign = dateOption.textOption.textAlign,
            date = DateUtil.dateStringAndTimeStringToDate(
                dateOption.date,
                dateOption.time
            ),
            format = dateOption.format,
            viewModel = viewModel,
        )
        dateLabelParts.updateFontName()
        dateLabelParts.updateText()
        return dateLabelParts
    }

    // 保存済みの日付フォーマットを読み込む（未保存ならnull）
    private fun restoreSavedFormat(context: Context): String? {
        // Reads the "DateFormat" key from the private "LabelEditorMobilePreference" store; an
        // absent key gives null, so the caller falls back to the view model's first format.
        val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        sharedPreferences.edit()
        return if (sharedPreferences.contains("DateFormat")) {
            sharedPreferences.getString("DateFormat", "")
        } else {
            null
        }
    }
}
