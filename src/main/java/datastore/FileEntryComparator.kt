package datastore

import com.epson.labeleditorcore.driver.DocumentManager

/** Orders history entries newest first; entries without a time come last. */
class FileEntryComparator : Comparator<DocumentManager.FileEntry> {
    override fun compare(a: DocumentManager.FileEntry, b: DocumentManager.FileEntry): Int =
        compareValues(b.lastModified ?: Long.MIN_VALUE, a.lastModified ?: Long.MIN_VALUE)
}
