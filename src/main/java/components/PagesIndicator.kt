/*
 * The strip along the top of the edit area that holds the page controls, end-aligned on the
 * edit area's background so that it blends into the canvas around it. It is as tall as its
 * content, so with no content (a one-page label) it takes no room.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

@Composable
fun PagesIndicator(viewModel: LabelEditViewModel, backgroundColor: Color, content: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(backgroundColor),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}
