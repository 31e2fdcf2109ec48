/*
 * Parses a JSON string into a DocumentHeader that holds only its signature and version strings. It
 * does this with Moshi and registers DocumentAdapterFactory before building the adapter. Any
 * failure surfaces to the caller as a DataStoreException with LoadError.
 */
package com.epson.labeleditorcore.entity.json

import logging.AppLogger

import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import com.squareup.moshi.Moshi

import adapter.DocumentAdapterFactory

// MEMO DO NOT OPEN, DO NOT MODIFY
class DocumentHeader {
    var signature = ""
    var version = ""

    companion object {
        fun fromJson(json: String): DocumentHeader{
            try {
                val builder = Moshi.Builder()

                builder.add(DocumentAdapterFactory())
                val moshi = builder.build()
                val adaptor = moshi.adapter(DocumentHeader::class.java)

                // A null parse result throws LoadError here, and the catch below turns that into a
                // second, newly constructed LoadError.
                return adaptor.fromJson(json) ?: throw DataStoreException(DataStoreError.LoadError)
            }
            catch(e: Exception){
                AppLogger.log(e.localizedMessage)
                throw DataStoreException(DataStoreError.LoadError)
            }
        }
    }
}
