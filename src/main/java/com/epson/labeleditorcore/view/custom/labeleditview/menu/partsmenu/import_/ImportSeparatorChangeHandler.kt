/*
 * Reacts to a separator type change by marking the model as loading and asking the current
 * ImportData to rebuild its converted rows. When the rebuild finishes, ImportLoadingCallback
 * clears the flag and runs the loader and saver steps.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.import_

import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.SeparatedType
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState

class ImportSeparatorChangeHandler(
    private val model: LabelEditViewModel,
    private val loader: ScrollState,
    private val saver: LazyListState
) : (SeparatedType, SeparatedType, Published<SeparatedType>) -> Unit {

    override fun invoke(old: SeparatedType, new: SeparatedType, publisher: Published<SeparatedType>) {
        // The flag is set before the rebuild starts so that loading stays on for the whole
        // conversion. model.importData must hold an ImportData, otherwise the cast throws.
        model.isLoading.value = true
        (model.importData.value as ImportData).setConvertedData(ImportLoadingCallback(model, loader, saver))
    }
}
