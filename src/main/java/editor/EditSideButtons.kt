/*
 * The label editor's side buttons at the right edge: the label size button, which opens the
 * label setting panel, and the zoom badge that switches between fit and manual scale.
 */
package editor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.pages.ui.scaleModeButton
import app.theme.scaleModeButtonBackground
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditormobile.R
import ui.clickable.clickableNoRipple

@Composable
fun EditSideButtons(viewModel: LabelEditViewModel) {
    // The constant named for the scale mode button also gives this label size button its width and
    // height, in dp.
    val buttonSize = Constants.LayoutSizes.scaleModeButtonSize
    // Stacks the two buttons 10 dp apart, centred on one another; the label size button comes
    // first, so it sits above the zoom badge.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // Clip comes before background so the fill is drawn as a circle; a tap anywhere in the box
        // calls openLabelSetting, with no ripple.
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .background(scaleModeButtonBackground)
                .size(buttonSize.width.dp, buttonSize.height.dp)
                .clickableNoRipple(onClick = { viewModel.openLabelSetting() }),
            contentAlignment = Alignment.Center
        ) {
            // The 6 dp padding insets the icon from the circle's edge.
            Image(painterResource(R.drawable.common_label_size), "", Modifier.padding(6.dp))
        }
        // Draws the zoom badge from the same view model, below the label size button.
        scaleModeButton(viewModel)
    }
}
