/*
 * Lists the tools on the label edit menu, one per kind of label part or import, and gives each its
 * button look. The buttonLabel property pairs an enabled drawable, a disabled drawable and a text
 * string for each constant. This lets a menu button be built straight from the enum value.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu

import com.epson.labeleditormobile.R

///////////////////////////////////////////////////////////////////
///  @brief 各ラベルボタンのデータ
///////////////////////////////////////////////////////////////////
enum class ToolType {
    Text,        // 文字ラベル
    Image,       // 画像ラベル
    Symbol,      // 記号ラベル
    Shape,       // 図形ラベル
    Frame,       // 枠線ラベル
    Table,       // 表ラベル
    Barcode1d,   // 1次元ラベル
    Barcode2d,   // 2次元ラベル
    Scan,        // scan
    Date,        // タイムスタンプ追加
    Numbering,   // 連番追加
    Import,      // CSVインポート
    PDF;         // PDFインポート

    /**
     * text is a plain string such as label_edit_text, not a resource id like the two image fields.
     */
    data class ButtonLabel(
        val imageId: Int,
        val disableImageId: Int,
        val text: String
    )

    /**
     * The getter builds a new ButtonLabel on each read; because ButtonLabel is a data class, two
     * reads are equal by value though not the same object. The when lists every constant with no
     * else, so adding a tool fails to compile until it has a branch here.
     */
    val buttonLabel: ButtonLabel
        get() = when (this) {
            Text -> ButtonLabel(R.drawable.object_text, R.drawable.object_text_disabled, "label_edit_text")           // 文字ラベル
            Image ->ButtonLabel(R.drawable.object_image, R.drawable.object_image_disabled, "label_edit_image")        // 画像ラベル
            Symbol ->ButtonLabel(R.drawable.object_symbol, R.drawable.object_symbol_disabled, "label_edit_symbol")    // 記号ラベル
            Shape ->ButtonLabel(R.drawable.object_shape, R.drawable.object_shape_disabled, "label_edit_shape")        // 図形ラベル
            Frame ->ButtonLabel(R.drawable.object_frame, R.drawable.object_frame_disabled, "label_edit_frame")        // 枠線ラベル
            Table ->ButtonLabel(R.drawable.object_table, R.drawable.object_table_disabled, "label_edit_table")        // 表ラベル
            Barcode1d ->ButtonLabel(R.drawable.object_barcode_1d, R.drawable.object_barcode_1d_disabled, "label_edit_1dbarcode")  // 1次元ラベル
            Barcode2d ->ButtonLabel(R.drawable.object_barcode_2d, R.drawable.object_barcode_2d_disabled, "label_edit_2dbarcode")  // 2次元ラベル
            Scan ->ButtonLabel(R.drawable.object_scan, R.drawable.object_scan_disabled, "label_edit_scan")             // scan
            Date ->ButtonLabel(R.drawable.object_timestamp, R.drawable.object_timestamp_disabled, "label_edit_date")    // タイムスタンプ追加
            Numbering -> ButtonLabel(R.drawable.object_consecutive, R.drawable.object_consecutive_disabled, "label_edit_numbering") // 連番追加
            Import ->ButtonLabel(R.drawable.object_csv, R.drawable.object_csv_disabled,"label_edit_import")       // CSVインポート
            PDF ->ButtonLabel(R.drawable.object_pdf, R.drawable.object_pdf_disabled,"label_edit_pdf")             // PDFインポート
        }
}
