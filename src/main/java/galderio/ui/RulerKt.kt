/*
 * Draws a horizontal and a vertical ruler over a label in Compose, in millimetres or in sixteenths
 * of an inch. Ruler first settles the unit. It then turns the label's pixel size into a pixel
 * spacing per tick and loops over tick indices, drawing a line for each tick and a number where
 * the zoom allows. tickOffset gives the length of each tick in dp, and isMmLabelTick and
 * isInchLabelTick use rulerScale to decide which ticks get a number. Positions are worked out in
 * pixels and turned into dp only for the Text offsets.
 */
package galderio.ui

import android.content.Context

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.UnitUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil

import app.text.dpToPx
import app.text.pxToDp
import com.epson.labeleditorcore.common.extension.fromType
import app.theme.RulerColor

/**
 * labelArea is in pixels and sets both the spacing and the origin of the ticks, while rulerScale
 * only thins out which ticks get a number.
 */
@Composable
fun Ruler(
    labelArea: Rect,
    labelWidthMM: Double,
    labelHeightMM: Double,
    rulerScale: Float
) {
    val context = LocalContext.current

    // Margin of ruler and window.
    val statusBarSpace = dpToPx(44f + ScreenUtil.getStatusBarHeight(context), context)
    // The horizontal ruler's lines and numbers are laid out from this many pixels down from the
    // Box top.
    val navBarSpace = dpToPx(60f, context)

    // Unit stored in the preferences, else the one of the locale, else the default one.
    val sharedPref = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
    val unit: SupportedUnit =
        if (sharedPref.contains("Unit")) {
            // Falls back to the locale unit and then to LabelUnit's default when the stored raw value does
            // not map to a SupportedUnit.
            SupportedUnit.fromRawValue(sharedPref.getString("Unit", "")!!)
                ?: SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context))
                ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
        } else {
            SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context)) ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
        }

    // Calculation distance between points.
    val distanceWidth =
        if (unit == SupportedUnit.mm) {
            (labelArea.size.width / labelWidthMM).toFloat()
        } else {
            // If, unit is inch, a point is in 1/16 pitch.
            val width = UnitUtil.MMToIn(labelWidthMM)
            (labelArea.size.width / width / 16f).toFloat()
        }

    // Calculation distance between points.
    val distanceHeight =
        if (unit == SupportedUnit.mm) {
            (labelArea.size.height / labelHeightMM).toFloat()
        } else {
            // Example: if the label area is 600 px high and MMToIn gives 1.5 for the height, each
            // sixteenth is 600 / 1.5 / 16 = 25 px apart.
            val height = UnitUtil.MMToIn(labelHeightMM)
            (labelArea.size.height / height / 16f).toFloat()
        }

    // The + binds before .., so a 30 mm label gives ticks 0..70 inclusive. That runs 40 ticks past
    // the label's end, counted in mm or sixteenths depending on the unit.
    val pointRangeWidth = 0..labelWidthMM.toInt() + 40
    val pointRangeHeight = 0..labelHeightMM.toInt() + 40

    Box(modifier = Modifier.fillMaxSize()) {
        // Horizontal ruler: only the ticks that are on the screen are drawn.
        for (i in pointRangeWidth) {

            // With a 600 px wide area for a 30 mm label, ticks are 20 px apart, so tick 3 sits 60
            // px right of topLeft.x.
            val x = (i * distanceWidth + labelArea.topLeft.x)

            // Ticks off screen are skipped. For example, with topLeft.x = -100 and 20 px spacing,
            // ticks 0 to 4 have x below 0 and only tick 5 onward, at x = 0, is drawn.
            if (!(x >= 0 && x <= ScreenUtil.getScreenWidth(context))) {
                continue
            }

            // The canvas is given no size, so the line is drawn from the Box origin using the
            // absolute pixel offsets computed here.
            Canvas(modifier = Modifier) {
                val start = Offset(x, navBarSpace)
                val end = Offset(x, dpToPx(tickOffset(unit, 3f, i), context) + navBarSpace)
                drawLine(RulerColor, start, end, dpToPx(0.6f, context))
            }

            when (unit) {
                SupportedUnit.mm -> {
                    // The number is centred on the tick by a 50 dp wide Text shifted left by half
                    // its width, and it sits 7 dp below the ruler's top edge.
                    if (isMmLabelTick(i, rulerScale)) {
                        val labelSize = 50f
                        Text(
                            text = i.toString(),
                            style = TextStyle.fromType(TextStyleType.ScaleLine),
                            modifier = Modifier
                                .width(labelSize.dp)
                                .offset(
                                    (pxToDp(x, context) - labelSize / 2).dp,
                                    (pxToDp(navBarSpace, context) + 7f).dp
                                ),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                SupportedUnit.inch -> {
                    if (isInchLabelTick(i, rulerScale)) {
                        val labelSize = 50f
                        // The number is shown in inches. For example, tick 24 shows 1.5 and tick 8
                        // shows 0.5.
                        Text(
                            text = (i / 16.0).toString(),
                            style = TextStyle.fromType(TextStyleType.ScaleLine),
                            modifier = Modifier
                                .width(labelSize.dp)
                                .offset(
                                    (pxToDp(x, context) - labelSize / 2).dp,
                                    (pxToDp(navBarSpace, context) + 7f).dp
                                ),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }

        // Vertical ruler.
        for (i in pointRangeHeight) {
            // Unlike the horizontal ruler, every index in the range is drawn here, with no screen
            // bounds check.
            val y = (i * distanceHeight + labelArea.topLeft.y)

            Canvas(modifier = Modifier) {
                // The tick starts at the left edge, and statusBarSpace is subtracted from the
                // label's y so the tick sits that far higher in the Box.
                val start = Offset(0f, y - statusBarSpace)
                val end = Offset(dpToPx(tickOffset(unit, 3f, i), context), y - statusBarSpace)
                drawLine(RulerColor, start, end, dpToPx(0.6f, context))
            }

            when (unit) {
                SupportedUnit.mm -> {
                    if (isMmLabelTick(i, rulerScale)) {
                        val labelSize = 50f
                        // A 50 dp high Column, placed 25 dp above the tick and centring its
                        // content, keeps the number vertically aligned with the line.
                        Column(
                            modifier = Modifier
                                .height(labelSize.dp)
                                .offset(7f.dp, (pxToDp(y - statusBarSpace, context) - labelSize / 2).dp),
                            verticalArrangement = Arrangement.Center
                        ) {
                            Text(
                                text = i.toString(),
                                style = TextStyle.fromType(TextStyleType.ScaleLine)
                            )
                        }
                    }
                }

                SupportedUnit.inch -> {
                    if (isInchLabelTick(i, rulerScale)) {
                        val labelSize = 50f
                        Column(
                            modifier = Modifier
                                .height(labelSize.dp)
                                .offset(7f.dp, (pxToDp(y - statusBarSpace, context) - labelSize / 2).dp),
                            verticalArrangement = Arrangement.Center
                        ) {
                            Text(
                                text = (i / 16.0).toString(),
                                style = TextStyle.fromType(TextStyleType.ScaleLine)
                            )
                        }
                    }
                }
            }
        }
    }
}

// Tick length: longer on every 5th/10th mm or every 8th/16th of an inch.
fun tickOffset(unit: SupportedUnit, length: Float, i: Int): Float {
    // The result is in dp. For mm, tick 7 gives 3, tick 15 gives 4.5 and tick 20 gives 6. For
    // inch, tick 3 gives 3, tick 8 gives 4.5 and tick 16 gives 6.
    return when (unit) {
        SupportedUnit.mm -> {
            if (i % 5 != 0) return length
            if (i % 10 != 0) return length + 1.5f
            length + 3.0f
        }

        SupportedUnit.inch -> {
            if (i % 8 != 0) return length
            if (i % 16 != 0) return length + 1.5f
            length + 3.0f
        }
    }
}

/**
 * Every whole even inch (32 sixteenths) is always numbered. At scale 0.5, tick 16 is numbered but
 * tick 8 is not, since 0.5 is below 0.7.
 */
fun isInchLabelTick(i: Int, rulerScale: Float): Boolean {
    return (i % 8 == 0 && rulerScale >= 0.7f)
            || (i % 16 == 0 && rulerScale >= 0.4f)
            || (i % 32 == 0)
}

/**
 * The spacing of numbers widens as the scale drops. At 1.3 or above every 5 mm is numbered, at 1.0
 * every 10 mm, and at 0.3 every 20 mm. Below 0.25 only every 50 mm is numbered, because the i % 20
 * branch then fails.
 */
fun isMmLabelTick(i: Int, rulerScale: Float): Boolean {
    return (i % 5 == 0 && rulerScale >= 1.3f)
            || (i % 10 == 0 && rulerScale >= 0.5f)
            || (i % 20 == 0 && rulerScale >= 0.25f)
            || (i % 50 == 0 && rulerScale < 0.25f)
}
