/*
 * Interaction announcing that the given PressInteraction.Press press has begun.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction

class PressStart(val press: PressInteraction.Press) : Interaction
