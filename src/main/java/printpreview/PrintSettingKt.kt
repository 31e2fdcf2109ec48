/*
 * Builds the print settings sheet for the print preview, reading and writing state held on
 * PrintPreviewViewModel. A fixed title sits above a scrolling column of rows for copies, page
 * range, density, tape cut, half cut and print speed. The range, half cut and speed rows appear
 * only when the view model reports more than one page or support for the feature. Controls write
 * back through small handler classes such as TapeCutChangeHandler and ShowPrintRangeAction rather
 * than inline lambdas. Tapping the range row sets isActiveSelectPrintRangeView, which slides
 * PrintRangeSettings in over the sheet inside the same Box.
 */
package printpreview

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.text.TextUtils2 as TextUtils
import com.epson.labeleditorcore.common.extension.fromType
import ui.clickable.clickableWithEnabled
import app.theme.ArrowIconColor
import app.theme.SheetBackgroundColor
import app.ui.drawDivider
import app.ui.MenuRow
import app.ui.drawStepper
import app.ui.PickerItem
import app.ui.Switch
import app.ui.showSelectionPicker
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.compose.AnimationUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.PrintPreviewViewModel
import com.epson.labeleditormobile.R

@Composable
fun PrintSettingScreen(
    viewModel: PrintPreviewViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Only the inner settings Column gets this scroll state, so the title and first divider stay
    // fixed while the rows scroll beneath them.
    val scrollState = rememberScrollState()

    // sheet with rounded top corners
    val boxModifier = modifier
        .clip(RoundedCornerShape(topStart = 15.dp, topEnd = 15.dp))
        .background(SheetBackgroundColor)
        .padding(top = 20.dp)

    // The Box stacks the settings column and the range overlay, and CenterEnd alignment places the
    // overlay against the end edge while it is visible.
    Box(
        modifier = boxModifier,
        contentAlignment = Alignment.CenterEnd
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    TextUtils.getLocalizedString("print_preview_print_setting", context),
                    style = TextStyle.fromType(TextStyleType.ModalTitle, false)
                )
            }

            drawDivider()

            // Each row is followed by its own ColoredDivider, and a conditional row's divider sits
            // inside the same if, so a skipped row leaves no doubled divider.
            Column(
                modifier = Modifier.verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The copy count stepper is bound to tapeCopies and gets the literal arguments 1,
                // 99 and 1, with the current count as its label text. Its width is two fifths of
                // the screen width in dp plus 4, so a 360 dp screen gives 360 / 5 * 2 + 4 = 148
                // dp. The density stepper below uses the same width formula with the arguments -3,
                // 3 and 1.
                MenuRow(
                    TextUtils.getLocalizedString("print_preview_print_setting_multi_copy", context),
                    content = {
                        val adjustWidth = ScreenUtil.getScreenWidthDp(context) / 5 * 2 + 4
                        drawStepper(
                            viewModel.tapeCopies,
                            1,
                            99,
                            1,
                            modifier = Modifier.width(adjustWidth.dp),
                            viewModel.tapeCopies.stateValue.toString(),
                        )
                    }
                )

                drawDivider()

                // The range row is shown only for documents of more than one page, and with a
                // single page both the row and its divider are left out.
                if (viewModel.pages.stateValue > 1) {
                    // range of print
                    MenuRow(
                        TextUtils.getLocalizedString("print_preview_print_setting_range", context),
                        content = {
                            Row(
                                modifier = Modifier.clickableWithEnabled(
                                    enabled = !viewModel.hasLabelDatas(),
                                    onClick = ShowPrintRangeAction(viewModel)
                                ),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Three cases pick the label. All pages gives the localized
                                // all-page text, equal start and end such as 3 and 3 give just
                                // "3", and start 2 with end 5 gives "2 .. 5". isAllPagePrint is
                                // checked first, so it wins even when start and end differ.
                                val startPage = viewModel.startPage.stateValue
                                val endPage = viewModel.endPage.stateValue
                                val showAllPageText: Boolean = viewModel.isAllPagePrint.stateValue
                                val showRangeText: String
                                if (showAllPageText) {
                                    showRangeText = TextUtils.getLocalizedString(
                                        "print_preview_print_setting_all_page_print",
                                        context
                                    )
                                } else if (startPage == endPage) {
                                    showRangeText = startPage.toString()
                                } else {
                                    showRangeText = "${startPage} .. $endPage"
                                }
                                Text(
                                    showRangeText,
                                    style = TextStyle.fromType(TextStyleType.MenuRowItemContents, false)
                                )
                                // the range can only be changed when there is no label data
                                if (!viewModel.hasLabelDatas()) {
                                    // The same hasLabelDatas check also sets the enabled flag of
                                    // the row's clickableItem, so the arrow and tappability follow
                                    // one condition.
                                    Icon(
                                        ImageVector.vectorResource(R.drawable.ic_baseline_arrow_forward_ios_24),
                                        contentDescription = "",
                                        modifier = Modifier.size(15.dp),
                                        tint = ArrowIconColor
                                    )
                                }
                            }
                        }
                    )

                    drawDivider()
                }

                // print density
                MenuRow(
                    TextUtils.getLocalizedString("print_preview_print_setting_concentration", context),
                    content = {
                        val adjustWidth = ScreenUtil.getScreenWidthDp(context) / 5 * 2 + 4
                        drawStepper(
                            viewModel.printDensity,
                            -3,
                            3,
                            1,
                            modifier = Modifier.width(adjustWidth.dp),
                            viewModel.printDensity.stateValue.toString(),
                        )
                    }
                )

                drawDivider()

                // tape cut
                MenuRow(
                    TextUtils.getLocalizedString("print_preview_print_setting_tape_cut", context),
                    content = {
                        Switch(
                            viewModel.isTapeCut.stateValue,
                            TapeCutChangeHandler(viewModel)
                        )
                    }
                )

                drawDivider()

                // half cut, enabled only while tape cut is on
                if (viewModel.isSupportHalfCut()) {
                    // The switch writes through HalfCutChangeHandler, and its enable flag reads
                    // isTapeCut on each composition, so turning tape cut off disables this switch
                    // without this code changing the stored isHalfCut value.
                    MenuRow(
                        TextUtils.getLocalizedString("print_preview_print_setting_half_cut", context),
                        content = {
                            Switch(
                                viewModel.isHalfCut.stateValue,
                                HalfCutChangeHandler(viewModel),
                                enabled = viewModel.isTapeCut.stateValue
                            )
                        }
                    )

                    drawDivider()
                }

                // print speed
                if (viewModel.isPrintSpeedSupport()) {
                    // The picker is bound to the Boolean isPrintSpeed, with the slow item carrying
                    // true and the fast item false, so true means slow. Its width is a third of
                    // the screen width in dp, for example 120 dp on a 360 dp screen.
                    MenuRow(
                        TextUtils.getLocalizedString("print_preview_print_setting_print_speed", context),
                        content = {
                            val modifierPicker = Modifier.width((ScreenUtil.getScreenWidthDp(context) / 3).dp)
                            showSelectionPicker(
                                modifierPicker,
                                viewModel.isPrintSpeed,
                                PickerItem(
                                    TextUtils.getLocalizedString("print_preview_print_setting_print_speed_slow", context), true
                                ),
                                PickerItem(
                                    TextUtils.getLocalizedString("print_preview_print_setting_print_speed_fast", context), false
                                ),
                            )
                        }
                    )

                    drawDivider()
                }
            }
        }

        // range of print setting area.
        // (Displayed when viewModel.isActiveSelectPrintRangeView is true.)
        val width = ScreenUtil.getScreenWidth(context).toInt()
        // Both transitions get the same 230 ms duration and the same screen width, taken as an
        // Int.
        val slideIn = AnimationUtil.getSlideInHorizontally(
            durationMillis = 230,
            width
        )
        val slideOut = AnimationUtil.getSlideOutHorizontally(
            durationMillis = 230,
            width
        )
        // Visibility follows isActiveSelectPrintRangeView, which ShowPrintRangeAction sets to
        // true, and PrintRangeSettings stays composed only while that flag is set or its exit
        // animation is still running.
        AnimatedVisibility(
            visible = viewModel.isActiveSelectPrintRangeView.stateValue,
            enter = slideIn,
            exit = slideOut
        ) {
            printRangeSettings(viewModel)
        }
    }
}
