/*
 * Wraps exactly one label object of any supported kind together with its ObjectType, so code can
 * branch on the type and read the one matching non-null field. Each secondary constructor takes
 * one payload, sets objectType from it and explicitly nulls every other payload. Kotlin requires
 * this because those properties have no initializers and there is no primary constructor.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Bitmap

/**
 * 描画対象データクラス
 */
class Drawable {
    /**
     * Set once by each constructor but mutable; nothing in this class keeps it in step with the
     * payload fields if either is reassigned later.
     */
    var objectType: ObjectType
    /**
     * Payload fields: after construction exactly one is non-null, and it is the argument that was
     * passed.
     */
    var barcode: BarcodeObject?
    var border: BorderObject?
    var date: DateObject?
    var ellipse: EllipseObject?
    var image: ImageObject?
    var importObj: ImportObject?
    var line: LineObject?
    var nullShape: NullShapeObject?
    var numbering: NumberingObject?
    var pdf: PdfObject?
    var rectangle: RectangleObject?
    var table: TableObject?
    var text: TextObject?
    var thresholdImage: Bitmap? = null // 2値化イメージ


    // 各クラスのコンストラクタ
    constructor(barcode: BarcodeObject) : super() {
        // All constructors delegate to Any through super() and follow one shape: set the type, set
        // the payload, then null the twelve other payloads. A new payload kind needs a field, a
        // null assignment in every constructor and its own constructor.
        this.objectType = ObjectType.barcodeType
        this.barcode = barcode
        border = null
        date = null
        ellipse = null
        image = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(border: BorderObject) : super() {
        this.objectType = ObjectType.borderType
        this.border = border
        barcode = null
        date = null
        ellipse = null
        image = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(date: DateObject) : super() {
        this.objectType = ObjectType.dateType
        this.date = date
        barcode = null
        border = null
        ellipse = null
        image = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(ellipse: EllipseObject) : super() {
        // Ellipses are tagged figureType, the same as lines and rectangles, so for figures the
        // caller must check which of ellipse, line or rectangle is non-null.
        this.objectType = ObjectType.figureType
        this.ellipse = ellipse
        barcode = null
        border = null
        date = null
        image = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(image: ImageObject) : super() {
        // thresholdImage is still null after this constructor, even for image payloads, and must
        // be assigned separately.
        this.objectType = ObjectType.imageType
        this.image = image
        barcode = null
        border = null
        date = null
        ellipse = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(importObj: ImportObject) : super() {
        this.objectType = ObjectType.importType
        this.importObj = importObj
        barcode = null
        border = null
        date = null
        ellipse = null
        image = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(line: LineObject) : super() {
        // Also figureType; a Drawable built here has ellipse and rectangle null, which is what
        // separates it from the other figures.
        this.objectType = ObjectType.figureType
        this.line = line
        barcode = null
        border = null
        date = null
        ellipse = null
        image = null
        importObj = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(nullShape: NullShapeObject) : super() {
        // Maps to ObjectType.NullType, spelled with a capital N unlike the other type constants.
        this.objectType = ObjectType.NullType
        this.nullShape = nullShape
        barcode = null
        border = null
        date = null
        ellipse = null
        image = null
        importObj = null
        line = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(numbering: NumberingObject) : super() {
        this.objectType = ObjectType.numberingType
        this.numbering = numbering
        barcode = null
        border = null
        date = null
        ellipse = null
        image = null
        importObj = null
        line = null
        nullShape = null
        pdf = null
        rectangle = null
        table = null
        text = null
    }

    constructor(pdf: PdfObject) : super() {
        this.objectType = ObjectType.pdfType
        this.pdf = pdf
        barcode = null
        border = null
        date = null
        ellipse = null
        image = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        rectangle = null
        table = null
        text = null
    }

    constructor(rectangle: RectangleObject) : super() {
        // This is the third figureType constructor; rectangle is the only figure field left set.
        this.objectType = ObjectType.figureType
        this.rectangle = rectangle
        barcode = null
        border = null
        date = null
        ellipse = null
        image = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        table = null
        text = null
    }

    constructor(table: TableObject) : super() {
        this.objectType = ObjectType.tableType
        this.table = table
        barcode = null
        border = null
        date = null
        ellipse = null
        image = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        text = null
    }

    constructor(text: TextObject) : super() {
        this.objectType = ObjectType.textType
        this.text = text
        barcode = null
        border = null
        date = null
        ellipse = null
        image = null
        importObj = null
        line = null
        nullShape = null
        numbering = null
        pdf = null
        rectangle = null
        table = null
    }
}
