/*
 * Lists the app's screens, each paired with the view model name used when sending state to that
 * screen by name.
 */
package com.epson.labeleditorcore.viewmodel

@Suppress("EnumEntryName")
enum class NavigationLinks(val viewModelName: String) {
    Home("HomeViewModel"), LabelEdit("LabelEditViewModel"),
    PrintPreview("PrintPreviewViewModel"),
    PrinterSetting("PrinterSettingViewModel"),
    PrinterConnect("PrinterConnectViewModel"),
    Language("LanguageViewModel"), License("LicenseViewModel"),
    Scan("Scan"), PartsPreview("PartsPreview");

    /**
     * Scan and PartsPreview also count as label-edit views.
     */
    fun isLabelEditView() = this == LabelEdit || this == PartsPreview || this == Scan

    companion object
}
