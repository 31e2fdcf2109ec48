/*
 * Wraps a plain callback as a suspend lambda and ignores the receiver.
 */
package app.labeledit.actions

import kotlinx.coroutines.CoroutineScope

internal class SuspendInvokeAction(private val action: () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        action()
    }
}
