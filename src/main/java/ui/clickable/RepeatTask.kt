/*
 * Ticks on PressRepeatListener's initial timer while a press lasts. Each tick takes period off the
 * remaining repeatDelay; once it is used up it starts the repeat timer, which calls onRepeat after
 * delay and then every period ms while the press holds. The listener cancels that timer and resets
 * repeatDelay on release.
 */
package ui.clickable

import androidx.compose.runtime.MutableState
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

class RepeatTask(
    private val timer: MutableState<Timer?>,
    private val repeatDelay: MutableState<Long>,
    private val delay: Long,
    private val period: Long,
    private val pressed: MutableState<Boolean>,
    private val onRepeat: () -> Unit,
) : TimerTask() {

    override fun run() {
        if (!pressed.value || timer.value != null) return
        repeatDelay.value -= period
        if (repeatDelay.value > 0) return
        timer.value = Timer(true).apply { schedule(timerTask { if (pressed.value) onRepeat() }, delay, period) }
    }
}
