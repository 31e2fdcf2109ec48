/*
 * A serializable label envelope that holds a name, signature, version, an optional V1 or V2
 * document and a thumbnail string. toJson builds a new Moshi instance with JsonAdapterFactory on
 * each call and serializes the whole object.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.entity.json.DocumentV2
import com.squareup.moshi.Moshi

import json.JsonAdapterFactory

class TapeLabelJson(
        var labelName: String,
        var signature: String,
        var version: String
) {
    var labelEntityV1: DocumentV1? = null
    var labelEntityV2: DocumentV2? = null
    var thumbnail: String? = null

    fun toJson(): String {
        val moshi = Moshi.Builder()
            .add(JsonAdapterFactory())
            .build()
        return moshi.adapter(TapeLabelJson::class.java).toJson(this)
    }
}
