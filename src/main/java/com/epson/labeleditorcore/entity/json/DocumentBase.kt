package com.epson.labeleditorcore.entity.json

import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException

// MEMO DO NOT OPEN, DO NOT MODIFY
open class DocumentBase {
    /**
     * Writes the document as JSON to filePath. Each document version writes its own layout; a
     * version without one throws NotImplementation, as LabelEntity does for it.
     */
    open fun write(filePath: String) {
        throw DataStoreException(DataStoreError.NotImplementation)
    }
}
