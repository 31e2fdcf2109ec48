/*
 * One row of the label list: its thumbnail, with a check mark in select mode. A tap opens the
 * label in the editor, or toggles its selection in select mode; a long press starts select mode
 * with the label selected. Taps are ignored while isTapDisable is set.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.ui.CheckCircleIcon
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import com.epson.labeleditorcore.viewmodel.LabelData
import kotlinx.coroutines.CoroutineScope

fun LabelItemGestureHandler(viewModel: HomeViewModel, data: LabelData): suspend PointerInputScope.() -> Unit = {
    detectTapGestures(
        onLongPress = {
            if (!viewModel.isTapDisable.value) {
                viewModel.isSelectMode.value = true
                data.isSelected.value = true
            }
        },
        onTap = {
            if (!viewModel.isTapDisable.value) {
                if (viewModel.isSelectMode.value) {
                    data.isSelected.value = !data.isSelected.value
                } else {
                    viewModel.navigateLoadLabelEdit(data.tapeLabel)
                }
            }
        }
    )
}

@Composable
fun LabelItemContent(context: Context, tapeLabel: TapeLabel, viewModel: HomeViewModel, data: LabelData) {
    Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
        val thumbnail = tapeLabel.thumbnail
        if (thumbnail != null) {
            Image(
                bitmap = thumbnail.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.weight(1f).fillMaxHeight(),
                contentScale = ContentScale.Fit,
                alignment = Alignment.CenterStart
            )
        } else {
            Spacer(modifier = Modifier.weight(1f))
        }
        if (viewModel.isSelectMode.getStateValue()) {
            CheckCircleIcon(data.isSelected.getStateValue(), Modifier.size(30.dp))
        }
    }
}

/** Brings the list back to its top while labels are being loaded. */
fun InitialLoadTask(scrollState: ScrollState): suspend CoroutineScope.() -> Unit = {
    scrollState.scrollTo(0)
}
