/*
 * Turns editor label parts (frames, images, PDFs, shapes) into label-entity objects and appends
 * them to the shared ApplicationData.tapeLabel, then saves that label to a file using a resolution
 * and printable area worked out from its tape width and kind. It also loads frame image
 * descriptions from a plist asset into FrameData, computes a part's bounding rectangle under
 * rotation and mirroring, and measures text in millimetres. Every add method reads the part's
 * current observable values, casts them to concrete types and appends one object to the same label
 * entity, so the label grows with each call. saveLabel writes whatever has been appended by then.
 */
package app.frame

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset
import app.bitmap.toBase64Png
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.CGVector
import com.epson.labeleditorcore.common.util.MathUtil
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.VectorUtil
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.entity.BorderDrawMode
import com.epson.labeleditorcore.entity.BorderObject
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.entity.EllipseObject
import com.epson.labeleditorcore.entity.FillOption
import com.epson.labeleditorcore.entity.ImageObject
import com.epson.labeleditorcore.entity.LineObject
import com.epson.labeleditorcore.entity.LineOption
import com.epson.labeleditorcore.entity.NullShapeObject
import com.epson.labeleditorcore.entity.PdfObject
import com.epson.labeleditorcore.entity.Position
import com.epson.labeleditorcore.entity.RectangleObject
import com.epson.labeleditorcore.service.PrintManagerService
import com.epson.labeleditorcore.usecase.FrameImageData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.Anchor
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.pdflabelparts.PDFLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import com.epson.lwprint.sdk.formdata.PlistParser
import logging.AppLogger
import java.io.IOException
import java.nio.file.Paths
import java.util.Locale

/**
 * Runs on top of LabelPrintController with the given context and service; when no service is passed,
 * a new PrintManagerService is created for each adapter.
 */
class LabelPartsAdapter(context: Context, service: PrintManagerService = PrintManagerService()) :
    LabelPrintController(context, service) {
    data class PresetData(
        val subPath: String,
        val category: String,
        val path: List<String>
    )

    /**
     * Builds one FrameImageData per numbered item in each plist dictionary. Any read or parse
     * failure leaves the result with no images and null attributes instead of throwing.
     */
    fun readFramePlist(context: Context, plistName: String): FrameData {
        val framePlistData = mutableListOf<FrameImageData>()
        var bgInfo: FrameAttributeData? = null

        /**
         * The image names are built under the plist's own directory, so plistName needs a parent
         * path component here.
         */
        val dirPath = Paths.get(plistName).parent.toString()
        val frameInfoData = try {
            context.resources.assets.open(plistName).use { stream ->
            val listTmp = PlistParser.parse(stream, true)
            // Only a list at the root is accepted; any other root is turned into an IOException so
            // it takes the same logged, empty-result path as a read error.
            val list: List<HashMap<*, *>>? = if (listTmp is List<*>) {
                listTmp as List<HashMap<*, *>>
            } else {
                null
            }

            if (list == null) {
                AppLogger.logger.info("IOException")
                throw IOException()
            }
            list
            }
        } catch (e: IOException) {
            AppLogger.logger.error(e)
            null
        }

        /**
         * A null frameInfoData skips the loop entirely, and FrameData is returned with an empty
         * list.
         */
        frameInfoData?.forEach { item ->
            item?.let { dic ->
                val itemNum = (dic["ItemNum"] as? Float)?.toInt() ?: 0
                val drawModeInt = (dic["DrawMode"] as? Float)?.toInt() ?: 0
                val prefix = dic["Prefix"] as? String ?: ""

                for (i in 1..itemNum) {
                    // The item index is zero-padded to three digits. For example, dirPath
                    // "frames/a", prefix "F" and i = 7 give "frames/a/F_007left".
                    var leftImageName = String.format(Locale.ROOT, dirPath + "/" + prefix + "_%03d", i)
                    leftImageName += "left"

                    var rightImageName = String.format(Locale.ROOT, dirPath + "/" + prefix + "_%03d", i)
                    rightImageName += "right"

                    var centerImageName = String.format(Locale.ROOT, dirPath + "/" + prefix + "_%03d", i)
                    centerImageName += "center"

                    // A DrawMode value that matches no rawValue falls back to repeatMode.
                    val drawMode = FrameImageData.DrawMode.values().firstOrNull {
                        it.rawValue == drawModeInt
                    } ?: FrameImageData.DrawMode.repeatMode

                    framePlistData.add(
                        FrameImageData(
                            leftImageName,
                            rightImageName,
                            centerImageName,
                            drawMode
                        )
                    )
                }

                // Each dictionary that has Attributes overwrites bgInfo, so the last such entry in
                // the list wins.
                val attributes = dic["Attributes"] as? Map<*, *>

                if (attributes != null) {
                    bgInfo = FrameAttributeData(
                        attributes["Language"] as? String,
                        attributes["ExtTabName"] as? String,
                        attributes["LimitDateTime"] as? String,
                        attributes["Priority"] as? Int
                    )
                }
            }
        }

        return FrameData(framePlistData, bgInfo)
    }

    /**
     * Lays out a rectangle of the given size, capped at 1000 wide and 100 high, against the part's
     * box. The corner it grows from depends on mirroring. It then shifts the rectangle by how much
     * rotating the centring offset moves it.
     */
    fun computeLabelRect(parts: LabelParts, size: Size): Rect {
        val labelFixX = parts.x.value as Float
        val labelFixY = parts.y.value as Float
        val labelFixWidth = parts.width.value as Float
        val labelFixHeight = parts.height.value as Float

        val limitWidth = Math.min(size.width, 1000f)
        val limitHeight = Math.min(size.height, 100f)

        val rotate = parts.rotation.value as Float
        // Starts from the bottom-trailing corner and mirrors it by the part's flags, so the mirror
        // settings decide which edges stay fixed.
        val anchor = Anchor.BottomTrailing.mirror(
            horizontal = parts.isMirrorHorizontal.value,
            vertical = parts.isMirrorVertical.value
        )

        val arrangedRect = when (anchor) {
            Anchor.TopLeading -> {
                // maxOf followed by minOf with the same limit always gives limitWidth. The
                // rectangle then keeps the part's right edge fixed by starting limitWidth to the
                // left of it.
                val rectWidth = minOf(maxOf(labelFixWidth, limitWidth), limitWidth)
                val rectX = labelFixX + labelFixWidth - rectWidth
                Pair(
                    Horizontal(rectX, rectWidth),
                    let {
                        val rectHeight =
                            minOf(maxOf(labelFixHeight, limitHeight), limitHeight)
                        val rectY = labelFixY + labelFixHeight - rectHeight
                        Vertical(rectY, rectHeight)
                    }
                )
            }
            Anchor.TopTrailing -> {
                // Here the width is limitWidth and the left edge is the part's own x, so the
                // rectangle extends rightwards from the part.
                val rectWidth = minOf(maxOf(0.0f, limitWidth), limitWidth)
                val rectX = labelFixX
                Pair(
                    Horizontal(rectX, rectWidth),
                    let {
                        val rectHeight =
                            minOf(maxOf(labelFixHeight, limitHeight), limitHeight)
                        val rectY = labelFixY + labelFixHeight - rectHeight
                        Vertical(rectY, rectHeight)
                    }
                )
            }
            Anchor.BottomLeading -> {
                val rectWidth = minOf(maxOf(labelFixWidth, limitWidth), limitWidth)
                val rectX = labelFixX + labelFixWidth - rectWidth
                Pair(
                    Horizontal(rectX, rectWidth),
                    let {
                        // With a bottom anchor the top edge stays at the part's y and the height
                        // is limitHeight.
                        val rectHeight = minOf(maxOf(0.0f, limitHeight), limitHeight)
                        val rectY = labelFixY
                        Vertical(rectY, rectHeight)
                    }
                )
            }
            Anchor.BottomTrailing -> {
                val rectWidth = minOf(maxOf(0.0f, limitWidth), limitWidth)
                val rectX = labelFixX
                Pair(
                    Horizontal(rectX, rectWidth),
                    let {
                        val rectHeight = minOf(maxOf(0.0f, limitHeight), limitHeight)
                        val rectY = labelFixY
                        Vertical(rectY, rectHeight)
                    }
                )
            }
        }

        // The offset case is chosen by mirroring the already-mirrored anchor again with the same
        // flags. Each case is half the size difference between the arranged rectangle and the
        // part, with a sign per axis.
        val rotatedLabelFixX = when (anchor.mirror(
            horizontal = parts.isMirrorHorizontal.value,
            vertical = parts.isMirrorVertical.value
        )) {
            Anchor.TopLeading -> {
                Offset(
                    x = (arrangedRect.first.width - labelFixWidth) / (-2f),
                    y = (arrangedRect.second.height - labelFixHeight) / (-2f)
                )
            }
            Anchor.TopTrailing -> {
                Offset(
                    x = (arrangedRect.first.width - labelFixWidth) / 2,
                    y = (arrangedRect.second.height - labelFixHeight) / (-2f)
                )
            }
            Anchor.BottomLeading -> {
                Offset(
                    x = (arrangedRect.first.width - labelFixWidth) / (-2),
                    y = (arrangedRect.second.height - labelFixHeight) / 2
                )
            }
            // Example: arranged size 300×40 and part size 200×30 give an offset of (50, 5).
            Anchor.BottomTrailing -> {
                Offset(
                    x = (arrangedRect.first.width - labelFixWidth) / 2f,
                    y = (arrangedRect.second.height - labelFixHeight) / 2f
                )
            }
        }

        // Rotating the offset by the part's rotation in degrees and subtracting the unrotated
        // offset gives the drift the rotation causes. At 0 degrees the drift is zero and the
        // rectangle stays where it was arranged.
        val myTransform = Matrix()
        myTransform.setRotate(rotate)
        val rotateOffset = MathUtil.transformVector(rotatedLabelFixX, myTransform)

        // The x drift is negated when the part is mirrored horizontally, so the shift follows the
        // mirrored axis.
        val rectXf = arrangedRect.first.x +
            (rotateOffset.x - rotatedLabelFixX.x) *
            if (!parts.isMirrorHorizontal.value) 1f else -1f

        // The y drift is negated when the part is mirrored vertically.
        val rectYf = arrangedRect.second.y +
            (rotateOffset.y - rotatedLabelFixX.y) *
            if (parts.isMirrorVertical.value) -1f else 1f

        return Rect(
            Offset(rectXf, rectYf),
            Size(
                arrangedRect.first.width,
                arrangedRect.second.height
            )
        )
    }

    /**
     * Resolution comes from the current label's tape width and kind in the shared ApplicationData.
     */
    fun resolveTapeResolution(context: Context): Int {
        val tapeWidth = ApplicationData.tapeLabel.labelEntity.tapeWidth
        val tapeType = ApplicationData.tapeLabel.labelEntity.tapeKind
        return printerRepository.printResolution(context, tapeWidth, tapeType)
    }

    /**
     * Saves the shared tapeLabel to a file, passing the connected printer's name along with the
     * resolution and printable area for the current tape.
     */
    fun saveLabel(context: Context) {
        val printerName = getConnectedPrinterName()
        val tapeWidth = ApplicationData.tapeLabel.labelEntity.tapeWidth
        val tapeType = ApplicationData.tapeLabel.labelEntity.tapeKind
        val target = DocumentManager.SaveType.File

        val resolution: Int
        val tapePrintableArea: Int

        // Both values are derived from the same tape width and kind, so they match the tape the
        // label was built for.
        resolution = printerRepository.printResolution(context, tapeWidth, tapeType)
        tapePrintableArea = printerRepository.manualPrintableArea(context, tapeWidth, tapeType)

        AppLogger.logger.info(
            "tapeWidth: " + tapeWidth +
                " dpi: " + resolution +
                "  area: " + tapePrintableArea +
                " labelName: " + ApplicationData.tapeLabel.labelName
        )

        documentManager.save(
            target,
            ApplicationData.tapeLabel,
            resolution,
            tapePrintableArea,
            printerName
        )
    }

    /**
     * Converts a frame part into a BorderObject that keeps its position, size, three images and
     * draw mode, then appends it to the shared label.
     */
    fun addFrameObject(frameObj: FrameLabelParts) {
        val objData = ApplicationData

        // Position and size of the border object.
        val wObj = frameObj.width.value as Float
        val hObj = frameObj.height.value as Float
        val xObj = frameObj.x.value as Float
        val yObj = frameObj.y.value as Float

        // Missing images are replaced by a 1×1 ARGB bitmap, so BorderObject always receives three
        // bitmaps.
        val leftImage = frameObj.imageLeft.value ?: Bitmap.createBitmap(
            1,
            1,
            Bitmap.Config.ARGB_8888
        )
        val centerImage = frameObj.imageCenter.value ?: Bitmap.createBitmap(
            1,
            1,
            Bitmap.Config.ARGB_8888
        )
        val rightImage = frameObj.imageRight.value ?: Bitmap.createBitmap(
            1,
            1,
            Bitmap.Config.ARGB_8888
        )

        // When the part has no draw mode, expandMode is used.
        val frameDarwMode = frameObj.drawMode.value?.getBorderDrawMode() ?: BorderDrawMode.expandMode

        val imageName = frameObj.imageName.value ?: ""
        val borderObject = BorderObject(
            leftImage,
            centerImage,
            rightImage,
            frameDarwMode,
            imageName,
            xObj.toDouble(),
            yObj.toDouble(),
            wObj.toDouble(),
            hObj.toDouble()
        )
        borderObject.blockInfo.rotation = frameObj.rotation.value as Float
        // Horizontal mirroring is stored as isFlopped and vertical mirroring as isFlipped. The
        // other add methods use the same mapping.
        borderObject.blockInfo.isFlopped = frameObj.isMirrorHorizontal.value
        borderObject.blockInfo.isFlipped = frameObj.isMirrorVertical.value
        borderObject.blockInfo.isLocked = frameObj.isLocked.value as Boolean
        // Only the left image decides emptiness: a frame with no left image is marked empty even
        // if it has other images.
        borderObject.isEmpty = frameObj.imageLeft.value == null

        objData.tapeLabel.labelEntity.objectAppend(borderObject)
    }

    /**
     * Stores the trimmed image as base64 PNG with its box, dither method and threshold. Symbol
     * images keep their symbol name.
     */
    fun addImageObject(imageObj: ImageLabelParts) {
        val objData = ApplicationData

        // Without a trimmed image, a 1×1 placeholder is encoded, and isEmpty below records that
        // case.
        val extBitmap = imageObj.trimmedImage.value ?: Bitmap.createBitmap(
            1,
            1,
            Bitmap.Config.ARGB_8888
        )
        val base64Image = extBitmap.toBase64Png()

        val wObj = imageObj.width.value as Float
        val hObj = imageObj.height.value as Float
        val x = imageObj.x.value as Float
        val y = imageObj.y.value as Float
        val symbolName = imageObj.symbolName.value ?: ""

        val imageObject = ImageObject(
            base64Image,
            x.toDouble(),
            y.toDouble(),
            wObj.toDouble(),
            hObj.toDouble(),
            imageObj.dither.value as DitherMethod,
            (imageObj.threshold.value as Float).toDouble().toInt(),
            false,
            symbolName
        )

        imageObject.blockInfo.rotation = imageObj.rotation.value as Float
        imageObject.blockInfo.isFlopped = imageObj.isMirrorHorizontal.value
        imageObject.blockInfo.isFlipped = imageObj.isMirrorVertical.value
        imageObject.blockInfo.isLocked = imageObj.isLocked.value as Boolean
        // Dither and threshold are passed to the constructor and then assigned again with the same
        // values.
        imageObject.dither = imageObj.dither.value as DitherMethod
        imageObject.threshold = (imageObj.threshold.value as Float).toDouble().toInt()
        imageObject.isSymbol = imageObj.isSymbol.value
        imageObject.isEmpty = imageObj.trimmedImage.value == null

        objData.tapeLabel.labelEntity.objectAppend(imageObject)
    }

    /**
     * Appends a PDF object whose height is the part's height and whose width keeps the first
     * page's aspect ratio.
     */
    fun addPdfObject(pdfObj: PDFLabelParts) {
        val objData = ApplicationData

        // The images list must have at least one page; only the first page is used to size the
        // object.
        val firstPage = (pdfObj.images.value as List<Bitmap>)[0]
        // Example: a 600×800 px page at height 20 gives 800/20 = 40 px per unit, so the width is
        // 600/40 = 15.
        val pdfW =
            firstPage.width
                .toDouble() / (firstPage.height / (pdfObj.height.value as Float))
        val pdfH = (pdfObj.height.value as Float).toDouble()
        val pdfX = (pdfObj.x.value as Float).toDouble()
        val pdfY = (pdfObj.y.value as Float).toDouble()
        val pdfObject = PdfObject(
            pdfObj.sources,
            pdfX,
            pdfY,
            pdfW,
            pdfH,
            pdfObj.dither.value as DitherMethod,
            (pdfObj.threshold.value as Float).toDouble().toInt()
        )

        pdfObject.blockInfo.rotation = pdfObj.rotation.value as Float
        pdfObject.blockInfo.isFlopped = pdfObj.isMirrorHorizontal.value
        pdfObject.blockInfo.isFlipped = pdfObj.isMirrorVertical.value
        pdfObject.blockInfo.isLocked = pdfObj.isLocked.value as Boolean
        pdfObject.dither = pdfObj.dither.value as DitherMethod
        pdfObject.threshold = (pdfObj.threshold.value as Float).toDouble().toInt()

        objData.tapeLabel.labelEntity.objectAppend(pdfObject)
    }

    /**
     * Builds one entity per shape type. Line and fill options are shared by every case, and only
     * lines get their geometry turned into two endpoints.
     */
    fun addShapeObject(shapeObj: ShapeLabelParts) {
        val objData = ApplicationData

        val w = shapeObj.width.value as Float
        val h = shapeObj.height.value as Float
        val x = shapeObj.x.value as Float
        val y = shapeObj.y.value as Float

        // Line type, line width and fill type are cast before the shape type is checked, so these
        // values must be set even for shapes that do not draw them.
        val lineOption = LineOption(
            (shapeObj.lineType.value as ShapeLabelParts.LineType).lineMode,
            (shapeObj.lineWidth.value as Float).toDouble()
        )
        val fillOption = FillOption(
            (shapeObj.fillType.value as ShapeLabelParts.FillType).fillMode
        )

        when (shapeObj.shape.value) {
            ShapeLabelParts.ShapeType.Line -> {
                // The rotation is taken in radians. A horizontal mirror reflects the angle about
                // the vertical axis (180° − θ), and a vertical mirror negates it; with both
                // mirrors the result is θ − 180°.
                var rotate = MathUtil.degreeToRadian(shapeObj.rotation.value as Float)
                if (shapeObj.isMirrorHorizontal.value) {
                    rotate = MathUtil.degreeToRadian(180f) - rotate
                }
                if (shapeObj.isMirrorVertical.value) {
                    rotate = -rotate
                }
                // Both endpoints are the box centre (x + w/2, y + h/2) plus a rotated ±w/2
                // horizontal offset. The height therefore only places the centre, and the line
                // length always equals w.
                val halfWidth = w.toDouble() / 2

                // Start point: the centre plus the rotated left half-width offset
                val startPointVec = CGVector(
                    (x.toDouble() + halfWidth).toFloat(),
                    (h.toDouble() / 2 + y.toDouble()).toFloat()
                )
                val startPointDiff = CGVector((-halfWidth).toFloat(), 0f)
                val startPointDiffRotate = VectorUtil.rotate(startPointDiff, rotate)
                val startPoint = Position(
                    (startPointVec.dx + startPointDiffRotate.dx).toDouble(),
                    (startPointVec.dy + startPointDiffRotate.dy).toDouble()
                )

                // End point: the centre plus the rotated right half-width offset
                val endPointVec = CGVector(
                    (x.toDouble() + halfWidth).toFloat(),
                    (h.toDouble() / 2 + y.toDouble()).toFloat()
                )
                // Example: x = 0, y = 0, w = 10, h = 2 at 0° give start (0, 1) and end (10, 1). A
                // horizontal mirror turns the angle into π, which swaps them to (10, 1) and (0,
                // 1).
                val endPointDiff = CGVector(halfWidth.toFloat(), 0f)
                val endPointDiffRotate = VectorUtil.rotate(endPointDiff, rotate)
                val endPoint = Position(
                    (endPointVec.dx + endPointDiffRotate.dx).toDouble(),
                    (endPointVec.dy + endPointDiffRotate.dy).toDouble()
                )

                val lineObject = LineObject(
                    lineOption,
                    arrayOf(
                        startPoint,
                        endPoint
                    )
                )
                // Rotation and mirror flags are stored in blockInfo as well as being built into
                // the endpoints above.
                lineObject.blockInfo.rotation = shapeObj.rotation.value as Float
                lineObject.blockInfo.isFlopped = shapeObj.isMirrorHorizontal.value
                lineObject.blockInfo.isFlipped = shapeObj.isMirrorVertical.value
                lineObject.blockInfo.isLocked = shapeObj.isLocked.value as Boolean
                objData.tapeLabel.labelEntity.objectAppend(lineObject)
            }
            ShapeLabelParts.ShapeType.Rectangle -> {
                val rectangleObject = RectangleObject(
                    lineOption,
                    fillOption,
                    x.toDouble(),
                    y.toDouble(),
                    w.toDouble(),
                    h.toDouble()
                )
                rectangleObject.blockInfo.rotation = shapeObj.rotation.value as Float
                rectangleObject.blockInfo.isFlopped = shapeObj.isMirrorHorizontal.value
                rectangleObject.blockInfo.isFlipped = shapeObj.isMirrorVertical.value
                rectangleObject.blockInfo.isLocked = shapeObj.isLocked.value as Boolean
                objData.tapeLabel.labelEntity.objectAppend(rectangleObject)
            }
            // Circles and ellipses share EllipseObject, and isCircle is the only thing that tells
            // them apart.
            ShapeLabelParts.ShapeType.Ellipse, ShapeLabelParts.ShapeType.Circle -> {
                val ellipseObject = EllipseObject(
                    lineOption,
                    fillOption,
                    x.toDouble(),
                    y.toDouble(),
                    w.toDouble(),
                    h.toDouble()
                )
                ellipseObject.blockInfo.rotation = shapeObj.rotation.value as Float
                ellipseObject.blockInfo.isFlopped = shapeObj.isMirrorHorizontal.value
                ellipseObject.blockInfo.isFlipped = shapeObj.isMirrorVertical.value
                ellipseObject.blockInfo.isLocked = shapeObj.isLocked.value as Boolean
                ellipseObject.isCircle = shapeObj.shape.value == ShapeLabelParts.ShapeType.Circle
                objData.tapeLabel.labelEntity.objectAppend(ellipseObject)
            }
            // This case copies only the options and the box; rotation, mirroring and lock state
            // are not set on this object.
            ShapeLabelParts.ShapeType.NullShape -> {
                val nullShapeObject = NullShapeObject(
                    lineOption,
                    fillOption,
                    x.toDouble(),
                    y.toDouble(),
                    w.toDouble(),
                    h.toDouble()
                )
                objData.tapeLabel.labelEntity.objectAppend(nullShapeObject)
            }
            else -> Unit // Nothing to do
        }
    }

    data class DateFormatData(
        val sample: String,
        val format: String
    )

    /**
     * The horizontal span (left x and width) of the rectangle arranged in computeLabelRect.
     */
    data class Horizontal(
        val x: Float,
        val width: Float
    )

    /**
     * The vertical span (top y and height) that pairs with Horizontal in computeLabelRect.
     */
    data class Vertical(
        val y: Float,
        val height: Float
    )

    /**
     * Asks the part for the pixel frame size of the text at its current draw font size, then
     * converts each side to millimetres at the given dpi.
     */
    fun measureTextSize(parts: TextLabelParts, text: String, dpi: Double): Size {
        val size = parts.getFrameSize(
            text = text,
            fontSize = parts.drawFontSize.value as Float
        )
        return Size(
            UnitUtil.pixelToMM(size.width.toDouble(), dpi).toFloat(),
            UnitUtil.pixelToMM(size.height.toDouble(), dpi).toFloat()
        )
    }
}
