/*
 * Suspends while collecting the source's flow, setting isPressed from a fresh list of outstanding
 * presses.
 */
package app.interaction

import androidx.compose.runtime.MutableState

suspend fun IsPressedCollector(
  interactionSource: InteractionSource,
  isPressed: MutableState<Boolean>,
) {
  val pressInteractions = mutableListOf<TapeKindAndWidth2>()
  interactionSource.flow().collect(InteractionCollector(pressInteractions, isPressed))
}
