/*
 * Wraps a label with its name, LabelEntity contents, thumbnail and file details. Every constructor
 * except the no-argument one sets the lateinit entityFrom, so reading it on a no-argument instance
 * throws. build takes the name from a path's file name, parses the JSON into a new LabelEntity,
 * and then attaches the thumbnail and file data.
 */
package com.epson.labeleditorcore.entity

import android.graphics.Bitmap

import java.nio.file.Paths

import kotlin.io.path.name

class TapeLabel {
    var labelName: String = ""
    var labelEntity: LabelEntity = LabelEntity()
    var thumbnail: Bitmap? = null
    var fileAttr: Long? = null
    var thumbnailPath: String? = null
    var pages = 1
    lateinit var entityFrom: EntityFrom
    var filePath: String? = null

    constructor()

    constructor(entityFrom: EntityFrom) {
        this.entityFrom = entityFrom
    }

    constructor(filePath: String, fileAttr: Long) {
        this.entityFrom = EntityFrom.other
        // The name keeps everything before the last dot, including any directories in filePath.
        // With no dot, lastIndexOf gives -1 and substring throws.
        this.labelName = filePath.substring(0, filePath.lastIndexOf('.'))
        this.filePath = filePath
        this.fileAttr = fileAttr
    }

    constructor(tapeLabelJson: TapeLabelJson) {
        this.entityFrom = EntityFrom.other
        this.labelName = tapeLabelJson.labelName
    }

    constructor(labelName: String, labelEntity: LabelEntity) {
        this.entityFrom = EntityFrom.other
        this.labelName = labelName
        this.labelEntity = labelEntity
    }

    companion object {
        fun build(filePath: String, jsonData: String, fileAttr: Long, thumbnail: Bitmap?, thumbnailPath: String): TapeLabel {
            val fileName = Paths.get(filePath).fileName.name
            val label =
                TapeLabel(fileName.substring(0, fileName.lastIndexOf(".")), LabelEntity())
            label.labelEntity.factory(jsonData)
            label.thumbnail = thumbnail
            label.fileAttr = fileAttr
            label.filePath = filePath
            label.thumbnailPath = thumbnailPath
            return label
        }
    }
}
