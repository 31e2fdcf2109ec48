/*
 * Removes saved screen state from private preferences "LabelEditorMobileSaveable": delete drops
 * one viewModelName key asynchronously via apply, and deleteAll clears everything synchronously
 * via commit.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context

class SaveInstance(val context: Context, val viewModelName: String) {
    fun delete() {
        context.getSharedPreferences("LabelEditorMobileSaveable", Context.MODE_PRIVATE).edit().remove(viewModelName).apply()
    }

    companion object {
        fun deleteAll(context: android.content.Context) {
            context.getSharedPreferences("LabelEditorMobileSaveable", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit()
        }
    }
}
