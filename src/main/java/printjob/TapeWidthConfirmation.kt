/*
 * The tape the printer reports when a print asks for the tape width to be confirmed: its kind and
 * width. The view model compares it with the label (FinishResumePrint) before resuming.
 */
package printjob

import com.epson.labeleditorcore.entity.LWPrintTapeKindEnum
import com.epson.labeleditorcore.entity.LWPrintTapeWidthEnum

class TapeWidthConfirmation(val kind: LWPrintTapeKindEnum, val width: LWPrintTapeWidthEnum)
