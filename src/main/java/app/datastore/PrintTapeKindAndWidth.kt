package app.datastore

import com.epson.labeleditorcore.entity.LWPrintTapeKindEnum
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum

/** The tape the printer holds, as its status tells, sent when it differs from the job's. */
data class PrintTapeKindAndWidth(val kind: LWPrintTapeKindEnum, val width: LWPrintTapeWidthEnum)
