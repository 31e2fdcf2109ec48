/*
 * Lists the kinds of label object, each tied to the key string used when serializing it.
 */
package com.epson.labeleditorcore.entity

/**
 * Each key matches its Json name annotation; NullType's key is the literal text "null", not a Kotlin
 * null.
 */
enum class ObjectType(val key: String) {
    @com.squareup.moshi.Json(name = "text")
    textType("text"),

    @com.squareup.moshi.Json(name = "date")
    dateType("date"),

    @com.squareup.moshi.Json(name = "numbering")
    numberingType("numbering"),

    @com.squareup.moshi.Json(name = "import")
    importType("import"),

    @com.squareup.moshi.Json(name = "table")
    tableType("table"),

    @com.squareup.moshi.Json(name = "image")
    imageType("image"),

    @com.squareup.moshi.Json(name = "border")
    borderType("border"),

    @com.squareup.moshi.Json(name = "barcode")
    barcodeType("barcode"),

    @com.squareup.moshi.Json(name = "figure")
    figureType("figure"),

    @com.squareup.moshi.Json(name = "pdf")
    pdfType("pdf"),

    @com.squareup.moshi.Json(name = "null")
    NullType("null");
}
