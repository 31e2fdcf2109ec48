/*
 * Publishes interactions through one shared hot flow; collectors of flow() see only events emitted
 * after they subscribe.
 */
package app.interaction

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class SharedFlowInteractionSource : MutableInteractionSource {
    /**
     * With 16 extra slots dropping the oldest, tryEmit always succeeds and emit never suspends.
     */
    override val interactions =
            MutableSharedFlow<Interaction>(
                    extraBufferCapacity = 16,
                    onBufferOverflow = BufferOverflow.DROP_OLDEST)

    override fun tryEmit(interaction: Interaction) = interactions.tryEmit(interaction)

    fun flow(): Flow<Interaction> = interactions

    override suspend fun emit(interaction: Interaction) {
        interactions.emit(interaction)
    }
}
