/*
 * Shows the licence text in a scrolling list followed by a title item. A lifecycle observer loads
 * the text, and the screen can report once the user has scrolled to the bottom.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.sp
import com.epson.labeleditorcore.common.util.Published

@Composable
fun LicenseScreen(scrolledToEnd: Published<Boolean>? = null) {
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val licenseText: MutableState<String> = remember { mutableStateOf("") }
    // true once the last item of the list is visible
    val reachedEnd = derivedStateOf {
        // The list holds two items, the text and the title. With index 1 first and one item
        // visible, 1 + 1 == 2, so the end is reached. An empty list never counts.
        listState.firstVisibleItemIndex + listState.layoutInfo.visibleItemsInfo.size == listState.layoutInfo.totalItemsCount && listState.layoutInfo.totalItemsCount > 0
    }
    // Once getStateValue() reports true, no more writes happen, so scrolling back up does not
    // clear it.
    if (scrolledToEnd != null && !scrolledToEnd.getStateValue()) {
        scrolledToEnd.value = reachedEnd.value
    }
    // Kind 0 makes the observer fill licenseText on each start event.
    val observer = remember(Unit) { LifecycleEffectObserver(licenseText, context, 0) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        LifecycleDisposable(lifecycle, observer)
    }
    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        item {
            Text(text = licenseText.value, fontSize = 16.sp)
        }
        item {
            TitleItem()
        }
    }
}
