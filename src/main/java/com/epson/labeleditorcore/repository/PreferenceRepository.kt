/*
 * Contract for app settings, exposed as getter and setter pairs. It covers print options, the
 * printer's tape, density, speed and copies, the connected printer, consent flags, the last shown
 * view and editor defaults such as font and date format. The print count is the only value with
 * its own increment and clear calls instead of a setter.
 */
package com.epson.labeleditorcore.repository

import com.epson.labeleditorcore.SavedView
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum
import com.epson.labeleditorcore.entity.TapeKind

interface PreferenceRepository {
    fun incrementPrintCount(): Int
    fun printCount(): Int
    fun clearPrintCount()
    fun setUnit(unit: SupportedUnit)
    fun unit(): SupportedUnit
    fun setLanguage(language: SupportedLanguage)
    fun language(): SupportedLanguage
    fun tapeCut(): Boolean
    fun setTapeCut(tapeCut: Boolean)
    fun setHalfCut(isHalfCut: Boolean)
    fun halfCut(): Boolean
    fun setTapeMargin(margin: Double)
    fun tapeMargin(): Double
    // Printer: Tape
    fun printerTapeKind(): TapeKind
    fun setPrinterTapeKind(tapeKind: TapeKind)
    fun printerTapeWidth(): LWPrintTapeWidthEnum
    /**
     * This is the only member here declared to throw, so Java callers must catch a checked
     * Exception when they set the tape width.
     */
    @Throws(Exception::class)
    fun setPrinterTapeWidth(tapeWidth: LWPrintTapeWidthEnum?)
    // Printer: Density, Speed, and Copies
    fun printDensity(): Int
    fun setPrintDensity(density: Int)
    fun setPrintSpeed(isLowSpeed: Boolean)
    fun printSpeed(): Boolean
    fun setPrintCopies(copies: Int)
    fun printCopies(): Int
    // Printer: Connection
    fun setConnectedPrinter(mdl: String?)
    fun connectedPrinter(): String?
    fun connectedPrinterSerialNumber(): String?
    fun connectedPrinterDiscoverPattern(): Constants.DiscoverPattern?
    fun setLicenseAgree(isAgree: Boolean)
    fun licenseAgree(): Boolean
    fun setPermissionFlag(permissionFlag: Int)
    fun permissionFlag(): Int
    /**
     * Takes a String, but showingView returns a SavedView, so the types used to set and get
     * differ.
     */
    fun setShowingView(savedViewModel: String?)
    fun showingView(): SavedView?
    fun printLogUuid(): String
    /**
     * Nullable, unlike the Boolean its setter takes, so callers must handle a null answer as well
     * as true and false.
     */
    fun sendLogAgree(): Boolean?
    fun setSendLogAgree(isAgree: Boolean)
    fun setAppVersion(version: String)
    fun appVersion(): String?
    fun font(): String?
    fun setFont(fontName: String)
    fun dateFormat(): String?
    fun setDateFormat(format: String)
    fun symbolCategory(): String?
    fun setSymbolCategory(category: String)
}
