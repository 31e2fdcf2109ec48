/*
 * Names the status error codes a printer reports, from zero for NoError through positive device
 * faults up to 96. Negative values stand for connection, busy or unknown states. fromInt turns raw
 * integers into these entries.
 */
package com.epson.labeleditorcore.repository

enum class PrintStatusError(val rawValue: Int) {
    NoError(0),
    CutterError(1),
    NoTapeCartridge(6),
    HeadOverheated(21),
    PrinterCancel(32),
    CoverOpen(33),
    LowVoltage(34),
    PowerOffCancel(35),
    TapeEjectError(36),
    TapeFeedError(48),
    InkRibbonSlack(64),
    InkRibbonShort(65),
    TapeEnd(66),
    CutLabelError(67),
    TemperatureError(68),
    InsufficientParameters(69),
    HalfCutterBladeNotSet(80),
    FullCutterBladeNotSet(81),
    HalfCutterBladeOff(82),
    FullCutterBladeOff(83),
    WinderCoverOpen(84),
    VinylTapeTemperatureError(85),
    WinderError(86),
    HalfCutAllCut(87),
    BigrollRecognitionAbnormality(88),
    BigrollNonCompliant(89),
    StopPrintingByAutoPowerOff(92),
    StopPrintingByPowerSupplyChange(93),
    WinderSet(94),
    WinderNotSet(95),
    WinderHalfCutAllCut(96),
    /**
     * Shares the name ConnectionFailed with PrintConnectionStatus but uses -16 here against -1
     * there, so raw codes never carry between the two enums by name.
     */
    ConnectionFailed(-16),
    OtherUsing(-6),
    FirmwareUpdating(-5),
    DeviceUsing(-4),
    UnknownError(-1)
    ;

    companion object {
        private fun errorConvertForDebug(printStatusError: Int): Int {
            val se = when(printStatusError) {
                // for debug
                33 -> {
                    val cd = UnknownError.rawValue
                    cd
                }

                else -> printStatusError
            }
            return se
        }

        /**
         * Unmatched codes become NoError, so fromInt(2), a value that no entry uses, reports no
         * error at all.
         */
        fun fromInt(index: Int): PrintStatusError {
            return PrintStatusError.values().firstOrNull() { it.rawValue == index } ?: PrintStatusError.NoError
        }
    }
}
