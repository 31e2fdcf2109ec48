/*
 * Wraps caller content in a ModalOverlay driven by isOpen and adds an optional close image that
 * sets isOpen to false. The content and the close button share one Box, and the button comes
 * second, so it is drawn on top of the content.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ui.clickable.clickableNoRipple
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditormobile.R

@Composable
fun ModalDialog(
    isOpen: Published<Boolean>,
    hideCloseButton: Boolean = false,
    width: Float = 280f,
    content: @Composable () -> Unit
) {
    // The overlay's first argument is read from isOpen, the same value the close button writes to.
    ModalOverlay(
        isOpen.getStateValue(),
        width
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopCenter
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.CenterEnd
            ) {
                content()
            }
            // The Column and Row fill the whole dialog, so Arrangement.End and the Row's default
            // top alignment put the close image in the top-right corner, 10 dp from the edges.
            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                Row(
                    modifier = Modifier.fillMaxSize().padding(10.dp),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // When hideCloseButton is true, the row stays empty and nothing in this
                    // function sets isOpen to false.
                    if (!hideCloseButton) {
                        Image(
                            painter = painterResource(R.drawable.modal_close),
                            contentDescription = "",
                            modifier = Modifier.size(
                                Constants.LayoutSizes.iconMedium.width.dp,
                                Constants.LayoutSizes.iconMedium.height.dp
                            ).clickableNoRipple(onClick = {
                                isOpen.value = false
                            }),
                        )
                    }
                }
            }
        }
    }
}
