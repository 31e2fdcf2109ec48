/*
 * Lists the kinds of label object, each tied to the key string used when serializing it.
 */
package com.epson.labeleditorcore.entity

/**
 * Each key matches its KeyName annotation; NullType's key is the literal text "null", not a Kotlin
 * null.
 */
enum class ObjectType(val key: String) {
    @serialization.KeyName(name = "text")
    textType("text"),

    @serialization.KeyName(name = "date")
    dateType("date"),

    @serialization.KeyName(name = "numbering")
    numberingType("numbering"),

    @serialization.KeyName(name = "import")
    importType("import"),

    @serialization.KeyName(name = "table")
    tableType("table"),

    @serialization.KeyName(name = "image")
    imageType("image"),

    @serialization.KeyName(name = "border")
    borderType("border"),

    @serialization.KeyName(name = "barcode")
    barcodeType("barcode"),

    @serialization.KeyName(name = "figure")
    figureType("figure"),

    @serialization.KeyName(name = "pdf")
    pdfType("pdf"),

    @serialization.KeyName(name = "null")
    NullType("null");
}
