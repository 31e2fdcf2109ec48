/*
 * Lists and loads saved tape labels on top of the print controller. loadLabel swaps in a fresh
 * data store and loads the file. It then publishes the result into the shared application data and
 * returns it from there.
 */
package app.frame

import android.content.Context
import app.datastore.LabelDataStore
import app.datastore.PreferenceStore
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.repository.PreferenceRepository
import com.epson.labeleditorcore.service.PrintManagerService

class TapeLabelLoader(
    context: Context,
    printManagerService: PrintManagerService = PrintManagerService()
) : LabelPrintController(context = context, printManagerService = printManagerService) {

    val preferenceRepository: PreferenceRepository = PreferenceStore(context = context)


    fun listLabels(
        saveType: DocumentManager.SaveType
    ) = DocumentManager.listSavedFiles(context = documentManager.context, type = saveType)

    fun loadLabel(
        filePath: String
    ): TapeLabel {

        // A new store is created on every load, replacing the previous documentManager.
        this.documentManager = LabelDataStore(context = this.context)

        ApplicationData.tapeLabel =
            this.documentManager.load(
                filePath = filePath
            )

        // The label is read back from the shared instance, so the caller and other readers hold
        // the same object.
        return ApplicationData.tapeLabel
    }
}
