/*
 * Because each getter reads current and scale at access time, changing scale takes effect on the
 * next query without building a new wrapper.
 */
package app.label.gesture

import androidx.compose.ui.platform.ViewConfiguration

/**
 * A [ViewConfiguration] that returns a scaled [touchSlop] while delegating all other values to the
 * wrapped configuration.
 */
class ScaledViewConfiguration(
    private val current: ViewConfiguration,
    var scale: Float
) : ViewConfiguration {
    override val longPressTimeoutMillis: Long get() = current.longPressTimeoutMillis
    /**
     * For example, a base slop of 8 px with scale 0.5 gives 4 px.
     */
    override val touchSlop: Float get() = current.touchSlop * scale
    override val doubleTapTimeoutMillis: Long get() = current.doubleTapTimeoutMillis
    override val doubleTapMinTimeMillis: Long get() = current.doubleTapMinTimeMillis
}
