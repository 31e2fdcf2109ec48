/*
 * A Runnable that, when run, clears the view model's tap target by setting its id to null.
 */
package app.tablelabel

import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

class TapTargetClearTask(val viewModel: LabelEditViewModel) : Runnable {

    override fun run() {
        viewModel.tapTargetId = null
    }
}
