/*
 * Composable that draws an IconButton whose click runs the given content callback.
 */
package app.labeledit.screen

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ButtonContentComposable(
    private val content: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Remembered per content, so recompositions reuse one wrapper and IconButton receives a
        // stable onClick.
        val onClick: () -> Unit = remember(content) {
            CallbackWrapper(content)
        }
        IconButton(onClick = onClick, content = PrivacyStatementSingletons.backIconContent)
    }
}
