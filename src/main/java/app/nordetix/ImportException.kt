/*
 * Marks a PDF import that failed because the file exceeded the size limit.
 */
package app.nordetix

internal sealed class ImportException : Exception() {
    object FileTooLargeException : ImportException()
}
