/*
 * Interaction announcing that the given PressInteraction.Press press has ended.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction

class PressEnd(val press: PressInteraction.Press) : Interaction
