/*
 * Maps each plist to its asset path for assets.open. FontSize and TextAlignment hold bare names
 * with no folder or .plist suffix.
 */
package com.epson.labeleditorcore.driver

enum class PlistName(val rawValue: String) {
    BarcodeList ("plist/barcode/BarcodeList.plist"),
    Preset ("presets/Preset.plist"),
    FontSize ("FontSize"),
    Server ("plist/Application/Server.plist"),
    SaveFile ("plist/Application/SaveFile.plist"),
    TextAlignment ("TextAlignment"),
    DateFormat ("plist/Application/DateFormat.plist"),
    TapeData ("plist/Application/CableTapeData.plist");

}
