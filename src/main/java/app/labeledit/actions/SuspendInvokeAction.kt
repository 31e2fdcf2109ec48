/*
 * Wraps a plain callback as a suspend lambda and ignores the receiver.
 */
package app.labeledit.actions

import a9.e0_2

internal class SuspendInvokeAction(private val action: () -> Unit) : suspend e0_2.() -> Unit {
    override suspend fun invoke(scope: e0_2) {
        action()
    }
}
