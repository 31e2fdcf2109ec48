/*
 * Keeps app-wide constant tables and a few small helpers in one singleton. Font sizes and inch
 * fractions are parallel lists that pair with their display labels by index. Nested objects group
 * the default styles and the layout values built as Size and PaddingValues. DiscoverPattern turns each
 * discovery mode into a title key, and TextHolder holds one mutable text slot that every caller
 * shares.
 */
package com.epson.labeleditorcore.application

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import com.epson.labeleditorcore.entity.LineMode
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import app.text.TextUtils2
import java.math.BigDecimal

object Constants {

    /**
     * Pairs with fontSizeLabels by index, so both lists must keep eight entries in the same order;
     * index 2 gives 9.0 and "9mm".
     */
    val fontSizes = listOf<Double>(4.0, 6.0, 9.0, 12.0, 18.0, 24.0, 36.0, 50.0)

    val fontSizeLabels = listOf<String>("4mm", "6mm", "9mm", "12mm", "18mm", "24mm", "36mm", "50mm")

    /**
     * These are text rather than numbers, so "1-1/2" stays a mixed fraction; inchFractionLabels
     * repeats each entry at the same index with a U+02BA double prime mark appended.
     */
    val inchFractions = listOf<String>("1/6", "1/4", "3/8", "1/2", "3/4", "1", "1-1/2", "2")

    val inchFractionLabels = listOf<String>("1/6\u02BA", "1/4\u02BA", "3/8\u02BA", "1/2\u02BA", "3/4\u02BA", "1\u02BA", "1-1/2\u02BA", "2\u02BA")

    // Every 7-bit ASCII character, codes 0 to 127 in order.
    val asciiString = String(ByteArray(128) { it.toByte() }, charset = Charsets.US_ASCII)

    object DefaultStyles {
        val defaultLineMode = LineMode.solid
        val black = Color.valueOf(Color.BLACK)
        val white = Color.valueOf(Color.WHITE)
        // The value comes from a double, but 9.99999999e8 is exactly the integer 999999999, so the
        // BigDecimal holds that value with no binary rounding.
        val maxValue = BigDecimal(9.99999999e8)
        val labelLetters = listOf<String>("A", "B", "C", "D")
        // This is a closed float range, so both 0.0f and 255.0f count as inside.
        val colorChannelRange = (0.0f .. 255.0f)
    }

    object LayoutSizes {
        /**
         * Many entries repeat the same arguments, such as 20f, 20f for seven names, yet each is
         * its own val, so changing one leaves the others alone.
         */
        val iconSmallA = Size(20f, 20f)
        val squareSmall20 = Size(20f, 20f)
        val squareSmall20b = Size(20f, 20f)
        val iconSmallB = Size(20f, 20f)
        val smallSquare = Size(20f, 20f)
        val iconSmallC = Size(20f, 20f)
        val iconTinyB = Size(24f, 24f)
        val iconSmall = Size(24f, 24f)
        val iconMedium = Size(24f, 24f)
        val squareIcon32 = Size(32f, 32f)
        val iconLarge = Size(32f, 32f)
        val iconMini = Size(32f, 32f)
        val iconMicro = Size(40f, 40f)
        val iconXLarge = Size(40f, 40f)
        val squareMini = Size(35f, 35f)
        val squareLarge38 = Size(38f, 38f)
        val squareXL = Size(48f, 48f)
        val squareMedium = Size(50f, 50f)
        val squareHuge = Size(120f, 120f)
        val wideSmall = Size(120f, 50f)
        val wideMedium = Size(170f, 50f)
        val wideTiny = Size(120f, 30f)
        val bannerSize = Size(250f, 36f)
        val buttonSize = Size(160f, 40f)
        val squareSize = Size(20f, 20f)
        val rectSize = Size(300f, 50f)

        val fullInset = PaddingValues(10f.dp, 10f.dp, 10f.dp, 10f.dp)
        val uniformInset = PaddingValues(15f.dp, 15f.dp, 15f.dp, 15f.dp)
        val verticalInset = PaddingValues(0f.dp, 10f.dp, 0f.dp, 10f.dp)
        val mediumInset = PaddingValues(8f.dp, 6f.dp, 8f.dp, 6f.dp)
        val largeInset = PaddingValues(30f.dp, 10f.dp, 30f.dp, 10f.dp)
        val wideInset = PaddingValues(20f.dp, 10f.dp, 20f.dp, 10f.dp)
        val tightInset = PaddingValues(10f.dp, 10f.dp, 10f.dp, 10f.dp)
        val tallInset = PaddingValues(30f.dp, 0f.dp, 30f.dp, 0f.dp)
        val asymmetricInset = PaddingValues(15f.dp, 4f.dp, 0f.dp, 8f.dp)
        val cornerInset = PaddingValues(15f.dp, 8f.dp, 0f.dp, 0f.dp)
        val cornerInsetAlt = PaddingValues(15f.dp, 8f.dp, 0f.dp, 0f.dp)
        val horizontalInset = PaddingValues(20f.dp, 15f.dp, 20f.dp, 15f.dp)
        val noInset = PaddingValues(0f.dp, 0f.dp, 0f.dp, 0f.dp)
        val sideInset = PaddingValues(10f.dp, 0f.dp, 10f.dp, 0f.dp)
        val compactInset = PaddingValues(15f.dp, 8f.dp, 15f.dp, 8f.dp)
        val sideInsetWide = PaddingValues(30f.dp, 0f.dp, 30f.dp, 0f.dp)
        val offsetInset = PaddingValues(0f.dp, 17f.dp, 0f.dp, 0f.dp)
        val zeroGapInset = PaddingValues(10f.dp, 0f.dp, 10f.dp, 0f.dp)
        val halfInset = PaddingValues(10f.dp, 0f.dp, 10f.dp, 6.5f.dp)
        val roundInset = PaddingValues(25f.dp, 25f.dp, 25f.dp, 25f.dp)

        /**
         * android.graphics.Point has public mutable x and y fields, so a write to this shared
         * instance changes it for every reader.
         */
        val originPoint = Point(2, 2)
    }

    enum class DiscoverPattern(
        val rawValue: String
    ) {
        Wifi("Wifi"),
        Bluetooth("Bluetooth"),
        All("All");

        /**
         * The when covers every constant without an else, so a new pattern will not compile until
         * it gets a key; the key and the context are then passed to TextUtils2.getLocalizedString.
         */
        fun getDiscoverTitle(context: Context): String {
            val titleKey = when (this) {
                Wifi -> "printer_connect_wifi"
                Bluetooth -> "printer_connect_bluetooth"
                All -> "printer_select_title"
            }
            return TextUtils2.getLocalizedString(titleKey, context)
        }
    }

    /**
     * This is one process-wide slot that starts as null, and any caller can overwrite what another
     * stored, so readers must handle null.
     */
    object TextHolder {
        var text: String? = null
    }
}
