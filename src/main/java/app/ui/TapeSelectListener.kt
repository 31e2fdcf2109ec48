/*
 * Copies the tape at the picker's new index from supportedTapes into selectValue on every scroll
 * step.
 */
package app.ui

import android.widget.NumberPicker
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.TapeKindAndWidth

/**
 * Tape type selected listener
 */
class TapeSelectListener(
    val selectValue: Published<TapeKindAndWidth>,
    val supportedTapes: List<TapeKindAndWidth>
) :
    NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        // newVal is treated as a list index, so it relies on the picker's range being 0 to
        // supportedTapes.size minus 1, with rows in list order.
        selectValue.value = supportedTapes[newVal]
    }
}
