/*
 * Persists the label editor's settings, the registered printer and print counters in one private
 * SharedPreferences file, serving them through the PreferenceRepository interface. Every getter
 * reads the shared `preferences` instance. Every setter stages a value on the single shared
 * `editor` and calls apply(), so the new value is visible to reads at once while the disk write
 * happens in the background. Missing keys fall back to fixed defaults, and unit and language fall
 * back to device-derived values. The registered printer is one comma-separated string that three
 * getters split by position, and language() also depends on the stored license flag.
 */
package app.datastore

import android.content.Context
import android.content.SharedPreferences

import logging.AppLogger
import com.epson.labeleditorcore.SavedView
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.LabelUnit
import com.epson.labeleditorcore.common.util.Languages
import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.repository.PreferenceRepository

import java.util.UUID

class PreferenceStore(val context: Context) : PreferenceRepository {
    /**
     * Opened once per instance in MODE_PRIVATE, so the file is readable only by this app.
     */
    val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
    /**
     * One editor is created once and reused by every setter; apply() commits everything staged on
     * it so far, so a put or remove still pending goes out with the next apply for any key.
     */
    val editor: SharedPreferences.Editor = preferences.edit()

    // Preference Key
    companion object {
        // Preference file
        private const val PREFERENCE_FILE_NAME = "LabelEditorMobilePreference"

        // Unit
        private const val UNIT = "Unit"

        // Language
        private const val LANGUAGE = "Language"

        // Half cut
        private const val HALF_CUT = "HalfCut"

        // Tape cut
        private const val TAPE_CUT = "TapeCut"

        // Tape margin
        private const val TAPE_MARGIN = "TapeMargin"

        // Date format
        private const val DATE_FORMAT = "DateFormat"

        // Font
        private const val FONT = "Font"

        private const val PRINT_SPEED = "PrintSpeed"
        private const val PRINT_COPIES = "PrintCopies"
        private const val PRINT_DENSITY = "PrintDensity"
        private const val PRINTER_TAPE_WIDTH = "PrinterTapeWidth"
        private const val PRINTER_TAPE_KIND = "PrinterTapeKind"

        // Symbol category
        private const val SYMBOL_CATEGORY = "SymbolCategory"

        // connected printer
        private const val REGISTERED_PRINTER_NAME = "RegisteredPrinterName"

        // App version
        private const val APP_VERSION = "AppVersion"

        // Saved view
        private const val SAVED_VIEW_MODEL = "SavedViewModel"

        // Saved Permission flag
        private const val SAVED_PERMISSION_FLAG = "SavedPermissionFlag"

        // License agreement
        private const val LICENSE_AGREE = "License"

        // Send of Diagnostic log agreement
        private const val SEND_LOG_AGREE = "SendLog"

        // PrintLogUUID
        private const val PRINT_LOG_UUID = "PrintLogUUID"

        // PrintCount
        private const val PRINT_COUNT = "PrintCount"
    }

    /**
     * Resolution order is the stored value if it parses, then the device-preferred unit, then the
     * library default unit; the final !! throws if even the default raw value has no matching
     * SupportedUnit.
     */
    override fun unit(): SupportedUnit {
        // Checking field exists
        if (!preferences.contains(UNIT)) {
            // No key for the data was found.
            // Get device default unit.
            return SupportedUnit.fromRawValue(LabelUnit().preferredUnit(context))
                ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
        } else {
            // Key for the data was found.
            val result = preferences.getString(UNIT, "")!!
            // A stored string that matches no SupportedUnit yields null and takes the same device
            // fallback as a missing key; the bad value stays in the file and is not overwritten.
            var unit = SupportedUnit.fromRawValue(result)
            if (unit == null) {
                // Acquisition failure.
                // Get device default unit.
                return SupportedUnit.fromRawValue(
                    LabelUnit().preferredUnit(context)
                ) ?: SupportedUnit.fromRawValue(LabelUnit().defaultUnit())!!
            }
            return unit
        }
    }

    /**
     * Stores rawValue, the same form unit() parses back with fromRawValue.
     */
    override fun setUnit(unit: SupportedUnit) {
        editor.putString(UNIT, unit.rawValue)
        editor.apply()
    }

    /**
     * Uses the same fallback chain as unit(), with one more gate: a valid stored language is
     * returned only after licenseAgree() is true, so before agreement the device language wins
     * even when a language was saved.
     */
    override fun language(): SupportedLanguage {
        val result: SupportedLanguage

        // Checking field exists
        if (!preferences.contains(LANGUAGE)) {
            // No key for the data was found.
            // Get device default language.
            result = SupportedLanguage.fromRawValue(Languages().preferredLanguage(context))
                ?: SupportedLanguage.fromRawValue(Languages().defaultLanguage())!!
        } else {
            // Key for the data was found.
            val str = preferences.getString(LANGUAGE, "")!!
            val language = SupportedLanguage.fromRawValue(str)
            if (language == null) {
                // Acquisition failure.
                // Get device default language.
                result = SupportedLanguage.fromRawValue(
                    Languages().preferredLanguage(context)
                ) ?: SupportedLanguage.fromRawValue(Languages().defaultLanguage())!!
            } else {
                if (!licenseAgree()) {
                    // License not agreed: use the device language regardless of the setting.
                    result = SupportedLanguage.fromRawValue(Languages().preferredLanguage(context))
                        ?: SupportedLanguage.fromRawValue(Languages().defaultLanguage())!!
                } else {
                    result = language
                }
            }
        }

        return result
    }

    override fun setLanguage(language: SupportedLanguage) {
        editor.putString(LANGUAGE, language.rawValue)
        editor.apply()
    }

    /**
     * Half cut reads as off until explicitly set.
     */
    override fun halfCut(): Boolean {
        return preferences.getBoolean(HALF_CUT, false)
    }

    override fun setHalfCut(value: Boolean) {
        editor.putBoolean(HALF_CUT, value)
        editor.apply()
    }

    /**
     * Tape cut, unlike half cut, reads as on until explicitly set.
     */
    override fun tapeCut(): Boolean {
        return preferences.getBoolean(TAPE_CUT, true)
    }

    override fun setTapeCut(value: Boolean) {
        editor.putBoolean(TAPE_CUT, value)
        editor.apply()
    }

    /**
     * The margin is kept as a float, so precision is lost on the round trip; 0.1 is read back as
     * 0.10000000149011612. A missing key reads as 1.0.
     */
    override fun tapeMargin(): Double {
        return preferences.getFloat(TAPE_MARGIN, 1.0f).toDouble()
    }

    override fun setTapeMargin(margin: Double) {
        editor.putFloat(TAPE_MARGIN, margin.toFloat())
        editor.apply()
    }

    /**
     * Returns null only when the key was never written; a stored empty string comes back as "".
     * font(), symbolCategory() and appVersion() follow the same rule.
     */
    override fun dateFormat(): String? {
        return if (preferences.contains(DATE_FORMAT)) {
            preferences.getString(DATE_FORMAT, "")
        } else null
    }

    override fun setDateFormat(format: String) {
        editor.putString(DATE_FORMAT, format)
        editor.apply()
    }

    override fun font(): String? {
        return if (preferences.contains(FONT)) {
            preferences.getString(FONT, "")
        } else null
    }

    override fun setFont(fontName: String) {
        editor.putString(FONT, fontName)
        editor.apply()
    }

    override fun printSpeed(): Boolean {
        return preferences.getBoolean(PRINT_SPEED, false)
    }

    override fun setPrintSpeed(value: Boolean) {
        editor.putBoolean(PRINT_SPEED, value)
        editor.apply()
    }

    /**
     * Copies and density both read as 0 when never set.
     */
    override fun printCopies(): Int {
        return preferences.getInt(PRINT_COPIES, 0)
    }

    override fun setPrintCopies(copies: Int) {
        editor.putInt(PRINT_COPIES, copies)
        editor.apply()
    }

    override fun printDensity(): Int {
        return preferences.getInt(PRINT_DENSITY, 0)
    }

    override fun setPrintDensity(density: Int) {
        editor.putInt(PRINT_DENSITY, density)
        editor.apply()
    }

    /**
     * A missing key reads as None's raw value, which fromInt maps back to an enum entry.
     */
    override fun printerTapeWidth(): LWPrintTapeWidthEnum {
        val width: Int = preferences.getInt(
            PRINTER_TAPE_WIDTH,
            LWPrintTapeWidthEnum.None.rawValue
        )
        return LWPrintTapeWidthEnum.fromInt(width)
    }

    /**
     * null stores 0, and None throws "TapeWidthNone" before anything is staged, so the previous
     * width stays. Any other entry stores its rawValue.
     */
    @Throws(Exception::class)
    override fun setPrinterTapeWidth(lwptwe: LWPrintTapeWidthEnum?) {
        val width =
            if (lwptwe == null) {
                0
            } else if (lwptwe == LWPrintTapeWidthEnum.None) {
                throw Exception("TapeWidthNone")
            } else {
                lwptwe.rawValue
            }
        editor.putInt(PRINTER_TAPE_WIDTH, width)
        editor.apply()
    }

    /**
     * Without the key the kind is fixed to tape; with it, the stored string, or "" if null, goes
     * through TapeKind.fromRawValue.
     */
    override fun printerTapeKind(): TapeKind {
        if (preferences.contains(PRINTER_TAPE_KIND)) {
            val kindString = preferences.getString(PRINTER_TAPE_KIND, "")
            return TapeKind.fromRawValue(kindString ?: "")
        } else {
            // In case if there is no TapeKind in preference, use a fixed one.
            return TapeKind.tape
        }
    }

    /**
     * Writes the enum's name, which printerTapeKind() passes to fromRawValue.
     */
    override fun setPrinterTapeKind(tapeKind: TapeKind) {
        editor.putString(PRINTER_TAPE_KIND, tapeKind.name)
        editor.apply()
    }

    override fun symbolCategory(): String? {
        return if (preferences.contains(SYMBOL_CATEGORY)) {
            preferences.getString(SYMBOL_CATEGORY, "")
        } else null
    }

    override fun setSymbolCategory(category: String) {
        editor.putString(SYMBOL_CATEGORY, category)
        editor.apply()
    }

    /**
     * The stored value is positional, with name, discover pattern and serial number separated by
     * commas. For "A,X,S" this returns "A". split on an empty string gives [""], so an empty value
     * or a leading comma returns null.
     */
    override fun connectedPrinter(): String? {
        if (!preferences.contains(REGISTERED_PRINTER_NAME)) {
            return null
        }
        val source = preferences.getString(REGISTERED_PRINTER_NAME, "") ?: return null
        val data = source.split(",")
        if (data.isNotEmpty() && data[0].isNotEmpty()) {
            AppLogger.logWriter.log("connectedPrinter = ${data[0]}")
            return data[0]
        } else {
            AppLogger.logWriter.log("connectedPrinter is Empty")
            return null
        }
    }

    /**
     * null is ignored and leaves any earlier registration in place. Other strings are stored
     * verbatim, so the caller must supply the comma-joined name, pattern and serial.
     */
    override fun setConnectedPrinter(s: String?) {
        if (s == null) {
            return
        }
        AppLogger.logWriter.log("setConnectedPrinter = $s")
        editor.putString(REGISTERED_PRINTER_NAME, s)
        editor.apply()
    }

    /**
     * Fewer than two fields gives null. Any second field other than Wifi's raw value, including an
     * empty one, maps to Bluetooth.
     */
    override fun connectedPrinterDiscoverPattern(): Constants.DiscoverPattern? {
        if (!preferences.contains(REGISTERED_PRINTER_NAME)) {
            return null
        }
        val source = preferences.getString(REGISTERED_PRINTER_NAME, "") ?: return null
        val data = source.split(",")
        if(data.size < 2) {
            AppLogger.logWriter.log("connectedPrinterDiscoverPattern is Empty")
            return null
        } else {
            AppLogger.logWriter.log("connectedPrinterDiscoverPattern = ${data[1]}")
            return if(data[1] == Constants.DiscoverPattern.Wifi.rawValue) {
                Constants.DiscoverPattern.Wifi;
            } else {
                Constants.DiscoverPattern.Bluetooth;
            }
        }
    }

    /**
     * The third field is returned as-is and may be empty; fields after the third are ignored.
     */
    override fun connectedPrinterSerialNumber(): String? {
        if (!preferences.contains(REGISTERED_PRINTER_NAME)) {
            return null
        }
        val source = preferences.getString(REGISTERED_PRINTER_NAME, "") ?: return null
        val data = source.split(",")
        if(data.size < 3) {
            AppLogger.logWriter.log("connectedPrinterSerialNumber is Empty")
            return null
        } else {
            AppLogger.logWriter.log("connectedPrinterSerialNumber = ${data[2]}")
            return data[2]
        }
    }

    override fun appVersion(): String? {
        return if (preferences.contains(APP_VERSION)) {
            preferences.getString(APP_VERSION, "")
        } else null
    }

    override fun setAppVersion(version: String) {
        editor.putString(APP_VERSION, version)
        editor.apply()
    }

    /**
     * A missing key reads as "", so SavedView.parse always gets a non-null string. parse runs
     * twice, once only for the log line.
     */
    override fun showingView(): SavedView? {
        val viewModelStr: String? = preferences.getString(SAVED_VIEW_MODEL, "")
        AppLogger.logWriter.log("viewModelStr: $viewModelStr")
        AppLogger.logWriter.log("${SavedView.fromRawValue(viewModelStr ?: "")}")
        return SavedView.fromRawValue(viewModelStr ?: "")
    }

    /**
     * null removes the key, so the next showingView() parses "" instead of a stale view.
     */
    override fun setShowingView(viewModel: String?) {
        if (viewModel != null) {
            editor.putString(SAVED_VIEW_MODEL, viewModel)
        } else if (viewModel == null) {
            AppLogger.logWriter.log("remove SAVED_VIEW_MODEL")
            editor.remove(SAVED_VIEW_MODEL)
        }
        editor.apply()
    }

    /**
     * Reads as 0 when no flag was ever saved.
     */
    override fun permissionFlag(): Int {
        return preferences.getInt(SAVED_PERMISSION_FLAG, 0)
    }

    override fun setPermissionFlag(flag: Int) {
        editor.putInt(SAVED_PERMISSION_FLAG, flag)
        editor.apply()
    }

    override fun licenseAgree(): Boolean {
        return preferences.getBoolean(LICENSE_AGREE, false)
    }

    override fun setLicenseAgree(value: Boolean) {
        editor.putBoolean(LICENSE_AGREE, value)
        editor.apply()
    }

    /**
     * Tri-state result: null means the user was never asked or never answered, which callers can
     * tell apart from an explicit false.
     */
    override fun sendLogAgree(): Boolean? {
        return if (preferences.contains(SEND_LOG_AGREE)) {
            preferences.getBoolean(SEND_LOG_AGREE, false)
        } else null
    }

    override fun setSendLogAgree(value: Boolean) {
        editor.putBoolean(SEND_LOG_AGREE, value)
        editor.apply()
    }

    /**
     * The UUID is created on the first call and saved. Because apply() updates the in-memory map
     * at once, every later call returns the same value.
     */
    override fun printLogUuid(): String {
        if (!preferences.contains(PRINT_LOG_UUID)) {
            // UUID does not exist
            // Save UUID
            val uuid: String = UUID.randomUUID().toString()
            editor.putString(PRINT_LOG_UUID, uuid)
            editor.apply()
            return uuid
        } else {
            // UUID exists
            return preferences.getString(PRINT_LOG_UUID, "").toString()
        }
    }

    /**
     * Reads as 0 until incrementPrintCount() first runs.
     */
    override fun printCount(): Int {
        return preferences.getInt(PRINT_COUNT, 0)
    }

    /**
     * Read-modify-write on the stored count: a missing key counts as 0, so the first call stores
     * and returns 1, and a count of 4 becomes 5.
     */
    override fun incrementPrintCount(): Int {
        val printCount = preferences.getInt(PRINT_COUNT, 0) + 1
        editor.putInt(PRINT_COUNT, printCount)
        editor.apply()
        return printCount
    }

    /**
     * Writes 0 instead of removing the key; printCount() reads either state as 0.
     */
    override fun clearPrintCount() {
        editor.putInt(PRINT_COUNT, 0)
        editor.apply()
    }
}
