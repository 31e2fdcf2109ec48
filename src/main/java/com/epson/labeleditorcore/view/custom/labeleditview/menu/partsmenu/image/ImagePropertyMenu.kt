/*
 * Renders the property menu for an image label part as one vertically scrolling column. A row of
 * three buttons chooses the dither method. Each button writes `imageLabelParts.dither.value`
 * inside `viewModel.changeProperty`. Its highlight and text style are read back from
 * `dither.stateValue`, so the three buttons and the threshold row below all recompose from that
 * one shared state. When the threshold method is chosen, an extra row shows the current threshold
 * and a slider. Releasing the slider calls `setThresholdImage` inside `changeProperty`.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.image

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.MenuSelectedColor
import app.theme.MenuUnselectedColor
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Size
import com.epson.labeleditorcore.entity.DitherMethod
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import app.text.toDecimalString
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.selectableButtonStyle
import app.ui.drawDivider
import app.ui.MenuRow
import app.ui.stepSlider
import ui.clickable.clickableNoRipple

/**
 * 画像プロパティメニュー表示
 *
 * @param viewModel ViewModel
 * @param imageLabelParts イメージラベルパーツ
 */
@Composable
fun ImagePropertyMenu(
    viewModel: LabelEditViewModel,
    imageLabelParts: ImageLabelParts,
) {
    // The context is captured once during composition and reused for every `localizedString`
    // lookup in the buttons.
    val context = LocalContext.current
    // `rememberScrollState` keeps the scroll position across recompositions, such as when the
    // threshold row appears or disappears.
    val scrollState = rememberScrollState()
    // All three method buttons share this size, read as dp, so each is 110 by 30 dp.
    val menuItemSize = Size(110f, 30f)

    // Vertical scrolling lets the column grow past the available height once the threshold row is
    // added.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {
        // ディザ方式の選択
        MenuRow(title = "", modifier = Modifier.padding(vertical = 10.dp)) {
            // `SpaceEvenly` spreads the three fixed-size buttons with equal gaps, including at
            // both ends.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This is the threshold button. `clip` comes before `background`, so the selected
                // or unselected fill is drawn with 10 dp rounded corners.
                Box(
                    modifier = Modifier
                        .size(menuItemSize.width.dp, menuItemSize.height.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickableNoRipple(onClick = {
                            viewModel.changeProperty { imageLabelParts.dither.value = DitherMethod.threshold }
                        })
                        .background(
                            if (imageLabelParts.dither.stateValue == DitherMethod.threshold) MenuSelectedColor
                            else MenuUnselectedColor
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The selected flag passed to `menuStyle` is the same comparison used for the
                    // background, so the label style always matches the fill. The last argument is
                    // true only when `MenuRowItemContents` is bold.
                    Text(
                        text = localizedString("menu_image_property_threshold", context),
                        style = TextStyle.selectableButtonStyle(
                            TextStyleType.MenuImageMethodItemName.fontSize,
                            imageLabelParts.dither.stateValue == DitherMethod.threshold,
                            TextStyleType.MenuRowItemContents.isBold == FontWeight.Bold
                        )
                    )
                }

                // The pattern button has the same structure as the threshold button; only the
                // `DitherMethod` it writes and compares differs.
                Box(
                    modifier = Modifier
                        .size(menuItemSize.width.dp, menuItemSize.height.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickableNoRipple(onClick = {
                            viewModel.changeProperty { imageLabelParts.dither.value = DitherMethod.pattern }
                        })
                        .background(
                            if (imageLabelParts.dither.stateValue == DitherMethod.pattern) MenuSelectedColor
                            else MenuUnselectedColor
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = localizedString("menu_image_property_dithering", context),
                        style = TextStyle.selectableButtonStyle(
                            TextStyleType.MenuImageMethodItemName.fontSize,
                            imageLabelParts.dither.stateValue == DitherMethod.pattern,
                            TextStyleType.MenuRowItemContents.isBold == FontWeight.Bold
                        )
                    )
                }

                // The error-diffusion button follows the same pattern, using
                // `DitherMethod.errdiff`.
                Box(
                    modifier = Modifier
                        .size(menuItemSize.width.dp, menuItemSize.height.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .clickableNoRipple(onClick = {
                            viewModel.changeProperty { imageLabelParts.dither.value = DitherMethod.errdiff }
                        })
                        .background(
                            if (imageLabelParts.dither.stateValue == DitherMethod.errdiff) MenuSelectedColor
                            else MenuUnselectedColor
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = localizedString("menu_image_property_error_diffuse", context),
                        style = TextStyle.selectableButtonStyle(
                            TextStyleType.MenuImageMethodItemName.fontSize,
                            imageLabelParts.dither.stateValue == DitherMethod.errdiff,
                            TextStyleType.MenuRowItemContents.isBold == FontWeight.Bold
                        )
                    )
                }
            }
        }
        // This divider is always drawn, whichever method is selected.
        drawDivider()

        // しきい値方式の場合のみしきい値スライダーを表示する
        if (imageLabelParts.dither.stateValue == DitherMethod.threshold) {
            // This row is composed only while threshold is the selected method. Choosing pattern
            // or error diffusion removes the row and its slider on the next recomposition.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This spacer and the one after the slider both have weight 1, so they share the
                // leftover width equally and keep the readout and slider centred.
                Spacer(modifier = Modifier.weight(1f))
                // `toDecimalString(0)` shows the threshold with no decimal places. The fixed 50 dp
                // width keeps the slider from shifting as the number of digits changes.
                Text(
                    text = imageLabelParts.threshold.stateValue.toDecimalString(0),
                    modifier = Modifier.width(50.dp),
                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents)
                )
                // The slider is bound directly to the `threshold` state. Only
                // `onValueChangeFinished` goes through `changeProperty`, so `setThresholdImage`
                // runs once when the drag ends rather than on every value step.
                stepSlider(
                    publishedValue = imageLabelParts.threshold,
                    range = Constants.DefaultStyles.colorChannelRange,
                    onChange = {
                        viewModel.changeProperty { imageLabelParts.setThresholdImage() }
                    },
                    widthFraction = 0.55f,
                    isSliderChanging = imageLabelParts.isSliderChanging
                )
                // This is the trailing spacer that balances the leading one.
                Spacer(modifier = Modifier.weight(1f))
            }
            // This divider sits inside the threshold branch, so it appears only beneath the slider
            // row.
            drawDivider()
        }
    }
}
