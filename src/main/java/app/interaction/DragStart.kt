/*
 * Interaction event carrying the Offset where a drag began.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.ui.geometry.Offset

class DragStart(val start: Offset) : Interaction
