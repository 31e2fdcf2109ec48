/*
 * Covers the label editor while a picked image waits to be trimmed: a bar whose back button drops
 * the image and whose done button adds the trimmed image as an image part, over the trim canvas
 * (trimScreen) that fills the rest of the screen. Nothing is shown while no image is picked.
 */
package canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.imagelabel.trimScreen
import app.text.TextUtils2.Companion.getLocalizedString
import app.theme.TrimCanvasBackground
import app.ui.NavigationBar
import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.common.util.Rect
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import ui.clickable.clickableNoRipple

@Composable
fun EditCanvasOverlay(viewModel: LabelEditViewModel) {
    val image = viewModel.pickedImage.stateValue ?: return
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxSize().background(TrimCanvasBackground).clickableNoRipple {}) {
        Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
            NavigationBar(barButtonPattern = BarButtonPattern.Default) {
                // As the editor's back handler does: the next picture gets its own trim rectangle.
                viewModel.galdeRioRect.value = Rect.zero
                viewModel.pickedImage.value = null
            }
            Row(
                modifier = Modifier.matchParentSize().padding(end = 15.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = getLocalizedString("common_done", context),
                    modifier = Modifier.clickableNoRipple { viewModel.addImageLabelParts(false) }
                )
            }
        }
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            trimScreen(viewModel, image, Size(maxWidth.value, maxHeight.value))
        }
    }
}
