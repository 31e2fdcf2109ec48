/*
 * Defines the parameters of a print log record. Each parameter has the string key it is logged
 * under and the value used when nothing is supplied. Callers read key for the field name and
 * defaultValue for the fallback, whose type differs by parameter.
 */
package com.epson.labeleditorcore.driver

class FBAPrintLogDriver {

    enum class FBAParam {
        UUID,
        DeviceName,
        OSVersion,
        Application,
        AppVersion,
        Language,
        Country,
        PrintDate,
        PrintTime,
        PrinterModel,
        TapeLength,
        TapeWidth,
        PrintCopies,
        ObjectBarcode1D,
        ObjectBarcode2D,
        ObjectTimeStamp,
        ObjectOuterFrame,
        ObjectSymbol,
        ObjectImage,
        ObjectPDF,
        ObjectCSV,
        ObjectConsecutive,
        ObjectScan,
        ObjectTableRow,
        ObjectTableCol,
        ObjectShape,
        ObjectTextFont,
        Signature,
        TotalPages,
        PrintFrom;

        /**
         * The when covers every entry without an else, so a new entry will not compile until it
         * gets a key here.
         */
        val key: String
                get() {
                return when (this) {
                    UUID -> "uuid"
                     DeviceName -> "device_name"
                     OSVersion -> "os_version"
                     Application -> "application"
                     AppVersion -> "app_version"
                    Language -> "language"
                    Country -> "country"
                    PrintDate -> "pdate"
                    PrintTime -> "ptime"
                    PrinterModel -> "printer"
                    TapeLength -> "tape_length"
                    TapeWidth -> "tape_width"
                    PrintCopies -> "copies"
                    ObjectBarcode1D -> "obj_barcode_1d"
                    ObjectBarcode2D -> "obj_barcode_2d"
                    ObjectTimeStamp -> "obj_timestamp"
                    ObjectOuterFrame -> "obj_outer_frame"
                    ObjectSymbol -> "obj_symbol"
                    ObjectImage -> "obj_image"
                    ObjectPDF -> "obj_pdf"
                    ObjectCSV -> "obj_csv"
                    ObjectConsecutive -> "obj_consecutive"
                    ObjectScan -> "obj_scan_barcode"
                    ObjectTableRow -> "obj_table_row"
                    ObjectTableCol -> "obj_table_col"
                    ObjectShape -> "obj_shape"
                    ObjectTextFont -> "obj_text_font"
                    Signature -> "ex_signature"
                    TotalPages -> "ex_total_pages"
                    PrintFrom -> "ex_print_from"
                }
            }
        /**
         * Returns Any because defaults mix types: Boolean false, Int 0 or 1, or the String none.
         * For example, PrintCopies gives 0, TotalPages gives 1 and ObjectImage gives false.
         * ObjectBarcode1D, ObjectShape and the device, app, date and printer entries fall to the
         * else branch and give none.
         */
        val defaultValue: Any
            get() {
                return when (this) {
                    // Each return leaves the getter directly, which gives the same result as the
                    // value of the when.
                    ObjectTimeStamp -> {
                        return false
                    }
                    TotalPages -> {
                        return 1
                    }
                    TapeLength,
                    TapeWidth,
                    PrintCopies -> {
                        return 0
                    }
                    ObjectImage,
                    ObjectPDF,
                    ObjectCSV,
                    ObjectConsecutive,
                    ObjectScan -> {
                        return false
                    }
                    // Table row and column counts start at 0, like the tape sizes and copies
                    // above.
                    ObjectTableRow,
                    ObjectTableCol -> {
                        return 0
                    }
                    else -> "none"
                }
            }
    }
}
