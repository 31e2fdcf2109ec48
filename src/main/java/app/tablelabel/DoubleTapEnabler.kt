/*
 * A Runnable that, when run, sets the view model's canDoubleTap value back to true.
 */
package app.tablelabel

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class DoubleTapEnabler(val viewModel: LabelEditViewModel) : Runnable {

    // Task to allow re-double tap
    override fun run() {
        viewModel.canDoubleTap.value=true
    }
}
