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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.DpSize
import com.epson.labeleditorcore.entity.LineMode
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import app.text.TextUtils2
import java.math.BigDecimal

object Constants {

    // The app's version name, set by MainActivity at start and saved with the settings.
    var VERSION: String = ""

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
        val imageThresholdRange = 0..255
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

        val backIconSize = Size(24f, 24f)
        val pagesButtonSize = Size(80f, 34f)
        val scaleModeButtonSize = Size(40f, 40f)
    }

    // Sizes of buttons and icons; DpSize where callers pass them straight to size(), Size where
    // they turn each side into dp themselves.
    object Sizes {
        val repeatButton = DpSize(40.dp, 40.dp)
        val movePad = DpSize(136.dp, 136.dp)
        val menuButton = DpSize(44.dp, 44.dp)
        val checkMark = DpSize(20.dp, 20.dp)
        val checkIconSize = Size(20f, 20f)
        val switchSize = Size(96f, 32f)
        val marginL = 20.dp
    }

    // Paddings and sizes of the settings drawer.
    object DesignTokens {
        val applicationDrawerTitleTextPadding = PaddingValues(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 4.dp)
        val applicationDrawerVersionTextPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 4.dp)
        val applicationDrawerRightsTextPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 16.dp)
        val applicationDrawerItemTextPadding = PaddingValues(horizontal = 20.dp, vertical = 14.dp)
        val applicationDrawerUnitPickerSize = DpSize(120.dp, 32.dp)
    }

    // Paddings of dialogs, popups and input fields.
    object Dimens {
        val dialogPadding = PaddingValues(15.dp)
        val popupPadding = PaddingValues(15.dp)
        val inputPadding = PaddingValues(horizontal = 10.dp)
        val checkIconSize = Size(20f, 20f)
        val checkCircleIconSize = Size(22f, 22f)
    }

    // Paddings of the home screen's label list.
    object Paddings {
        val closeButton = PaddingValues(10.dp)
        val cancelButton = PaddingValues(horizontal = 15.dp, vertical = 10.dp)
        val searchBar = PaddingValues(horizontal = 10.dp, vertical = 8.dp)
        val labelItem = PaddingValues(horizontal = 15.dp, vertical = 8.dp)
    }

    object Toolbar {
        val contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp)
        val iconSize = Size(24f, 24f)
    }

    object HomeLayout {
        val contentPadding = PaddingValues(horizontal = 30.dp)
        val iconSize = Size(40f, 40f)
    }

    object Layout {
        val sidePanelPadding = PaddingValues(end = 10.dp)
        val contentPadding = PaddingValues(15.dp)
        val shadowOffset = Offset(3f, 3f)
        val buyTapeIconSize = Size(60f, 60f)
    }

    object MenuDimens {
        val toolbarPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp)
        val contentPadding = PaddingValues(10.dp)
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
