/*
 * Shows a title as padded text inside a lazy list item, reading it from a State so the text
 * recomposes when that state changes.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.extension.fromType

@Composable
fun LazyItemScope.TitleItem(title: State<String> = mutableStateOf("")) {
    Text(
        text = title.value,
        modifier = Modifier.fillMaxSize().padding(15.dp),
        style = TextStyle.fromType(TextStyleType.Default)
    )
}
