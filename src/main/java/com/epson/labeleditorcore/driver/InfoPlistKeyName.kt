/*
 * Each entry's raw value is its own name, used as a plist key string.
 */
package com.epson.labeleditorcore.driver

enum class InfoPlistKeyName(val rawValue: String) {
    CFBundleIdentifier("CFBundleIdentifier"),
    UTExportedTypeDeclarations("UTExportedTypeDeclarations"),
    UTTypeIdentifier("UTTypeIdentifier");

}
