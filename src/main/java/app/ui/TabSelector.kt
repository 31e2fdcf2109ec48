/*
 * Draws a horizontally scrolling row of equal-width tabs; tapping a tab writes its index into
 * enableIndex. The tab width comes from the screen width minus the horizontal insets. The same
 * width in pixels is used once, on first composition, to scroll the selected tab into view. Each
 * composition reads the selected index from enableIndex.stateValue, so the highlight and text
 * colour follow the shared value.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import app.text.dpToPx
import app.theme.Orange100
import app.theme.SelectedTabText
import app.theme.UnselectedTabText
import ui.clickable.clickableNoRipple

@Composable
fun TabRow(tabNames: List<String>, enableIndex: Published<Int>) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()

    val entry = 3f
    val willEnterEntry = 0.5f
    // At most 3.5 tabs share the screen, so with many tabs a half-visible fourth tab shows there
    // is more to scroll; fewer tabs split the whole width.
    val tabTotalRate = Math.min(tabNames.size.toFloat(), entry + willEnterEntry)
    // Example: if 350dp is left after the insets, five tabs are 350 / 3.5 = 100dp each and two
    // tabs are 175dp each.
    val tabWidthDp = (LocalConfiguration.current.screenWidthDp.dp - (Constants.LayoutSizes.zeroGapInset.calculateLeftPadding(LayoutDirection.Ltr) + Constants.LayoutSizes.zeroGapInset.calculateRightPadding(LayoutDirection.Ltr))) / tabTotalRate

    // scrollTo takes whole pixels, so the tab width is converted and truncated to Int here.
    val pixel = dpToPx(tabWidthDp.value, context).toInt()

    /** スクロール処理 */
    LaunchedEffect(Unit) {
        // Runs only on first composition. Scrolling by index times tab width puts the selected tab
        // just after the start spacer; later index changes do not scroll.
        scrollState.scrollTo(enableIndex.value * pixel)
    }

    Row(modifier = Modifier.fillMaxWidth().horizontalScroll(scrollState), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // フロー制御用のスペース
        Spacer(modifier = Modifier.width(Constants.LayoutSizes.zeroGapInset.calculateStartPadding(LayoutDirection.Ltr)))

        tabNames.forEachIndexed { index, name ->
            Box(modifier = Modifier.size(tabWidthDp, 30.dp)) {
                Box(modifier = Modifier.size(tabWidthDp, 30.dp).background(if (enableIndex.stateValue == index) Orange100 else Color.Transparent, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)).clickableNoRipple { enableIndex.value = index }, contentAlignment = Alignment.Center) {
                    // fontSize + 16f and 12 go through the density's Float/Int toSp, so they are
                    // read as pixel values.
                    Text(text = name, textAlign = TextAlign.Center, style = TextStyle(color = if (enableIndex.stateValue == index) SelectedTabText else UnselectedTabText, fontSize = with(LocalDensity.current) { (TextStyleType.MenuTabName.fontSize + 16f).toSp() }, fontWeight = TextStyleType.MenuTabName.isBold, lineHeight = with(LocalDensity.current) { 12.toSp() }))
                }
                // タブ下部の線
                Column(modifier = Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Bottom) {
                    // Every tab draws this 2dp line, selected or not, so the lines join into one
                    // bar under the row.
                    drawDivider(Orange100, 2f)
                }
            }
        }
        // フロー制御用のスペース
        Spacer(modifier = Modifier.width(Constants.LayoutSizes.zeroGapInset.calculateEndPadding(LayoutDirection.Ltr)))
    }
}
