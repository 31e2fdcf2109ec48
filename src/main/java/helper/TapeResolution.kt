package helper

import android.content.Context
import app.datastore.PrinterManager
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.UnitUtil

/** Tape widths in printer dots, at the resolution PrinterManager finds for the current label's tape. */
object TapeResolution {
    fun pixelCount(tapeWidth: Double, context: Context): Double {
        val dpi = PrinterManager.getPrintableSize(context, tapeWidth, ApplicationData.tapeLabel.labelEntity.tapeKind).second
        return UnitUtil.MMToPixel(tapeWidth, dpi.toDouble())
    }
}
