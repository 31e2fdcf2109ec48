/*
 * Packs one of three actions into a Runnable so it can be posted to a Handler; PageThumbnail posts
 * kind 0 to clear its navigation flag.
 */
package app.pagelist

import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.journeyapps.barcodescanner.CaptureManager

// Runs the action selected by kind on the payload.
class ActionRunnable(val payload: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Only the Published type is checked at runtime, not its Boolean argument.
                @Suppress("UNCHECKED_CAST")
                (payload as Published<Boolean>).value = false
            }
            1 -> LabelEditViewModel.runSetNowPageIndex(payload as LabelEditViewModel)
            // A shrinker merged a private CaptureManager lambda (ending the capture) in here; it has no
            // public form and nothing in the app posts this kind.
            else -> payload as CaptureManager
        }
    }
}
