/*
 * Suspends while collecting the source's flow, setting isPressed from a fresh list of outstanding
 * presses.
 */
package app.interaction

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState

suspend fun IsPressedCollector(
  interactionSource: InteractionSource,
  isPressed: MutableState<Boolean>,
) {
  val pressInteractions = mutableListOf<PressInteraction.Press>()
  interactionSource.interactions.collect(InteractionCollector(pressInteractions, isPressed))
}
