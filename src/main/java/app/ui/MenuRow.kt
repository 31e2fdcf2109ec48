/*
 * Lays out a full-width, 30 dp tall menu row with the title on the left, a flexible spacer, and
 * then the caller's content at the right end. The selected flag only feeds the title's text style.
 */
package app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.extension.fromType

@Composable
fun MenuRow(
    title: String,
    selected: Boolean = true,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = modifier.fillMaxWidth().height(30.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            title,
            style = TextStyle.fromType(TextStyleType.MenuRowItemName, selected),
        )
        // The weight(1f) spacer takes all width left after the title and content, which pushes
        // content against the row's end.
        Spacer(modifier = Modifier.weight(1f))
        content()
    }
}
