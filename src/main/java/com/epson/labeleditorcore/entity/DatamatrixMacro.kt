/*
 * Lists the Data Matrix prefix options, each with a stored rawValue, a display label and the
 * matching LWPrintDataMatrix prefix type for the print SDK. Both mappings are exhaustive whens, so
 * any new constant must be added to each of them.
 */
package com.epson.labeleditorcore.entity

import com.epson.lwprint.sdk.LWPrintDataMatrix

enum class DatamatrixMacro(val rawValue: String) {
    none("none"),
    fnc1("fnc1"),
    macro05("macro05"),
    macro06("macro06"),
    reader("reader")
    ;

    val showName: String
        get() = when (this) {
            none -> {
                "None"
            }
            fnc1 -> "FNC1"
            macro05 -> "05macro"
            macro06 -> "06macro"
            reader -> "Reader Programming"
        }

    val datamatrixMacro: LWPrintDataMatrix.PrefixType
        get() = when (this) {
            none -> LWPrintDataMatrix.PrefixType.None
            fnc1 -> LWPrintDataMatrix.PrefixType.FNC1
            macro05 -> LWPrintDataMatrix.PrefixType.Macro05
            macro06 -> LWPrintDataMatrix.PrefixType.Macro06
            reader -> LWPrintDataMatrix.PrefixType.ReaderProgramming
        }
}
