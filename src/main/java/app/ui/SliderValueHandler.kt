/*
 * Slider change callback that stores each new value and marks the value as changing.
 */
package app.ui

import com.epson.labeleditorcore.common.util.Published

class SliderValueHandler(
    private val value: Published<Float>,
    private val changing: Published<Boolean>
) : (Float) -> Unit {
    override fun invoke(newValue: Float) {
        value.value = newValue
        changing.value = true
    }
}
