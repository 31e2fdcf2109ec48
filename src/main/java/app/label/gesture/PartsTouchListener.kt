/*
 * Decides when a touch on a label part is handed to handleTap. Outside multi-focus mode this
 * happens when a finger goes down; in multi-focus mode it happens when a finger lifts. Every event
 * is reported as consumed.
 */
package app.label.gesture

import android.os.Handler
import android.view.MotionEvent
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.LabelParts
import java.util.UUID
import kotlin.jvm.internal.Ref

class PartsTouchListener(
    private val viewModel: LabelEditViewModel,
    private val parts: LabelParts,
    private val draggedId: Ref.ObjectRef<UUID?>,
    private val handler: Handler,
    private val runnable: Runnable
) : (MotionEvent) -> Boolean {

    /**
     * Action 0 is ACTION_DOWN, so single-focus handling happens as soon as the screen is touched.
     */
    override fun invoke(motion: MotionEvent) = if (motion.action == 0) {
        // 画面タッチ時
        if (!viewModel.isMultiFocusMode.value!!) {
            handleTap(
                draggedId,
                viewModel,
                handler,
                runnable,
                parts
            )
        }
        true
    } else if (motion.action == 1 || motion.action == 6) {
        // マルチフォーカスモード時、画面から指を放した時
        if (viewModel.isMultiFocusMode.value!!) {
            // Actions 1 and 6 are ACTION_UP and ACTION_POINTER_UP, so multi-focus handling waits
            // until a finger is lifted.
            handleTap(
                draggedId,
                viewModel,
                handler,
                runnable,
                parts
            )
        }
        true
    } else {
        true
    }
}
