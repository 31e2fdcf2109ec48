/*
 * A LabelPrintController on a new PrintManagerService, keeping its context in appContext.
 */
package app.frame

import android.content.Context
import com.epson.labeleditorcore.service.PrintManagerService

class DefaultPrintManager(context: Context) : LabelPrintController(context, PrintManagerService()) {
    val appContext: Context = context
}
