/*
 * Draws a square shadowed tile with an icon that opens a purchase web page for the printer when
 * tapped. The click handler takes a model name from the live connection, else from the first
 * registered printer in shared preferences, else from a fixed default. It then looks up the
 * model's brand in a bundled printer plist. Finally it fills a URL pattern from a bundled server
 * plist with the locale, brand plus model and an SDK-based version string. If either plist cannot
 * be read or the pattern is missing, it only writes a debug log and opens nothing.
 */
package app.ui

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Extension
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.driver.PlistName
import com.epson.labeleditormobile.R
import com.epson.lwprint.sdk.formdata.PlistParser
import app.datastore.PrinterManager
import ui.clickable.clickableNoRipple
import ui.clickable.shadow
import app.surface.AppColors
import java.io.IOException
import java.util.Locale
import kotlin.math.min
import logging.AppLogger

@Suppress("UNCHECKED_CAST")
@Composable
fun WhereToBuyButton() {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // The side is a fifth of the screen width, capped at 80. A 300 dp wide screen gives 60 dp with
    // 24 dp corners, and a 500 dp screen gives 80 dp with 32 dp corners.
    val buttonSize = min(ScreenUtil.Companion.getScreenWidthDp(context) * 0.2f, 80f)
    val cornerRadius = buttonSize * 0.4f
    // opens the "where to buy" page for the connected or registered printer
    val openWhereToBuy: () -> Unit = {
        val language = Locale.getDefault().language
        val country = Locale.getDefault().country
        val modelName: String = if (PrinterManager.printerInformation != null) {
            PrinterManager.lwPrint.modelName
        } else {
            val preferences = context.getSharedPreferences("LabelEditorMobilePreference", 0)
            var registeredName: String? = null
            if (preferences.contains("RegisteredPrinterName")) {
                val names = preferences.getString("RegisteredPrinterName", "")
                if (names != null) {
                    // The stored value is a comma-separated list, and only its first entry is
                    // used. "A,B" yields "A", while an empty string splits into one empty part and
                    // falls through to the default.
                    val parts = names.split(",")
                    if (parts.isNotEmpty() && parts[0].isNotEmpty()) {
                        AppLogger.debug("connectedPrinter = " + parts[0])
                        registeredName = parts[0]
                    } else {
                        AppLogger.debug("connectedPrinter is Empty")
                    }
                }
            }
            registeredName ?: "LW-600P"
        }
        val printerName = modelName.removePrefix("EPSON ")
        var printers: List<HashMap<String?, Any?>?> = ArrayList()
        try {
            val stream = context.resources.assets.open("plist/Printer/DiscoverPrinter_Retriever" + Extension.plist.rawValue)
            printers = PlistParser.parse(stream, true) as List<HashMap<String?, Any?>?>
            stream.close()
        } catch (e: IOException) {
            AppLogger.error(e.toString())
        }
        var brand = ""
        for (printer in printers) {
            // Matching is by substring, and each match overwrites brand, so the last match in list
            // order wins. With no match, brand stays empty and deviceId is just the model name.
            if (printer?.get("Name").toString().contains(printerName)) {
                brand = printer?.get("Brand").toString()
            }
        }
        val deviceId = brand + printerName
        val systemVersion = String.format(Locale.ROOT, "ARDAPI_1.0.%d", Build.VERSION.SDK_INT)
        val plistName = PlistName.Server
        val rawValue = plistName.rawValue
        val serverInfo: HashMap<String?, Any?>? = try {
            val stream = context.resources.assets.open(rawValue)
            val map = PlistParser.parse(stream, true) as? HashMap<String?, Any?> ?: throw IOException()
            stream.close()
            map
        } catch (e: IOException) {
            AppLogger.exception(e)
            null
        }
        var url: String? = null
        if (serverInfo == null) {
            AppLogger.debug("Where to buy not open")
        } else {
            val format = serverInfo["go Epson"] as? String
            if (format == null) {
                AppLogger.debug("Where to buy not open")
            } else {
                // The pattern gets language, country, deviceId and systemVersion as positional
                // arguments, in that order.
                url = String.format(format, language, country, deviceId, systemVersion)
            }
        }
        if (url == null) {
            AppLogger.debug("Where to buy not open")
        } else {
            AppLogger.debug(url)
            uriHandler.openUri(url)
        }
    }
    // The outer box fixes the size. Inside it, a shadowed backing layer sits under the clickable
    // tile, and both are clipped to the same rounded corners.
    Box(modifier = Modifier.size(buttonSize.dp, buttonSize.dp)) {
        val shadowOffset = Constants.Layout.shadowOffset
        Box(
            modifier = Modifier
                .fillMaxSize()
                .shadow(Color.Black, 0.3f, cornerRadius.dp, 6.dp, shadowOffset.y.dp, shadowOffset.x.dp)
                .clip(RoundedCornerShape(cornerRadius.dp))
                .background(AppColors.shadowColor)
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(cornerRadius.dp))
                .clickableNoRipple(onClick = openWhereToBuy)
                .background(AppColors.tileColor),
            contentAlignment = Alignment.Center
        ) {
            val painter = painterResource(R.drawable.buy_tape)
            val iconSize = Constants.Layout.buyTapeIconSize
            Image(painter = painter, contentDescription = "", modifier = Modifier.size(iconSize.width.dp, iconSize.height.dp))
        }
    }
}
