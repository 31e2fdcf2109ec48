/*
 * Interaction created from a Focus passed to its constructor.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.FocusInteraction.Focus

class FocusInteraction(focus: Focus) : Interaction
