/*
 * Draws the view model's preview bitmap centred in a box that fills its parent. The image is sized
 * in dp from previewImageSize rather than from the bitmap's own pixel size. While previewImage is
 * null, the box stays empty.
 */
package printpreview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel

@Composable
fun PreviewImageContent(
    viewModel: PrintPreviewViewModel
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ){
        val tempImg = viewModel.previewImage.stateValue
        if(tempImg != null) {
            // The content description is empty.
            Image(
                tempImg.asImageBitmap(),
                "",
                Modifier.size(
                    viewModel.previewImageSize.stateValue.width.dp,
                    viewModel.previewImageSize.stateValue.height.dp)
            )
        }
    }
}
