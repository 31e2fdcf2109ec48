/*
 * Keeps outstanding PressInteraction.Press values in the given list and, after each interaction of any
 * kind, sets isPressed to whether that list is non-empty.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class InteractionCollector(
  private val list: MutableList<PressInteraction.Press>,
  private val isPressed: MutableState<Boolean>,
) : FlowCollector<Interaction> {

  override suspend fun emit(value: Interaction) {
    when (value) {
      is PressInteraction.Press -> list.add(value)
      is PressEnd -> list.remove(value.press)
      is PressStart -> list.remove(value.press)
    }
    isPressed.value = list.isNotEmpty()
  }
}
