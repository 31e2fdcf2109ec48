/*
 * Packs one of three actions into a Runnable: kinds 0 and 1 ask the view model for a preview image
 * and any other kind writes a profile.
 */
package app.pagelist

import android.content.Context
import androidx.profileinstaller.ProfileInstaller
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

// Runs the action selected by kind on the payload.
class PreviewRunnable(val payload: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (payload as LabelEditViewModel).getPreviewImage()
            1 -> (payload as LabelEditViewModel).getPreviewImage()
            else -> ProfileInstaller.writeProfile(payload as Context)
        }
    }
}
