package app.text

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** Makes a CoroutineScope that runs on the given dispatcher or context. */
object CoroutineScopeFactory {
    fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}
