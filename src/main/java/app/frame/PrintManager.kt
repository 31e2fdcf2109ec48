/*
 * A LabelPrintController whose PrintManagerService can be passed in, defaulting to a new one.
 */
package app.frame

import android.content.Context
import com.epson.labeleditorcore.service.PrintManagerService

class PrintManager(
    context: Context,
    service: PrintManagerService = PrintManagerService()
) : LabelPrintController(context, service)
