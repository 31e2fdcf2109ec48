/*
 * Draws a circular zoom badge that shows the view model's current scale after a multiplication
 * sign. Tapping it switches between fit-to-view and manual scale. All state lives in
 * LabelEditViewModel: the button only reads scaleValue and flips isScaleFit.
 */
package app.pages.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.common.extension.fromType
import app.theme.scaleModeButtonBackground
import app.text.toDecimalString
import ui.clickable.clickableNoRipple

@Composable
fun scaleModeButton(
    viewModel: LabelEditViewModel
){
    val buttonSize = Constants.LayoutSizes.scaleModeButtonSize
    val modifier = Modifier
        .clip(CircleShape)
        .background(scaleModeButtonBackground)
        .size(buttonSize.width.dp, buttonSize.height.dp)
    // The flag is flipped before setZoomScale is called, so any read of isScaleFit during that
    // call sees the new mode. This tap handler uses no ripple.
    Box(modifier = modifier.clickableNoRipple(onClick = {
        viewModel.isScaleFit.value = !viewModel.isScaleFit.value
        viewModel.setZoomScale()
    }),
        contentAlignment = Alignment.CenterEnd
    ) {
        // The scale is passed through formatDecimals with 1 as its second argument. The fixed 34
        // dp box with 6 dp of start padding keeps the label inside the circle.
        Text(
                text = "×" + viewModel.scaleValue.getStateValue().toDecimalString(1),
                modifier = Modifier
                    .padding(start = 6.dp)
                    .size(34.dp),

                style = TextStyle.fromType(TextStyleType.ScaleModeButton)
        )
    }
}
