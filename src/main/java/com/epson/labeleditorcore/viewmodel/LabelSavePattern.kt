/*
 * Names the three save modes: New, Overwrite and LoadNew.
 */
package com.epson.labeleditorcore.viewmodel

enum class LabelSavePattern {
    New, Overwrite, LoadNew
}
