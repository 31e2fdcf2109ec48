/*
 * Interaction marking a drag's end; its Offset is named start.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.ui.geometry.Offset

class DragStop(val start: Offset) : Interaction
