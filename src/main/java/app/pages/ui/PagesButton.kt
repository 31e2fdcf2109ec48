/*
 * Draws a rounded, clickable pill that shows the page position as text next to a pages icon, and
 * passes taps on to the caller. It holds no state of its own: the caller supplies the current page
 * and the page count on every recomposition and decides what a tap does.
 */
package app.pages.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditormobile.R
import com.epson.labeleditorcore.common.extension.fromType
import app.theme.pagesButtonBackground
import ui.clickable.clickable

/**
 * onClick defaults to a no-op. currentPage and pageCount are printed exactly as given, with no
 * check that the page lies within the count.
 */
@Composable
fun pagesButton(
    currentPage: Int,
    pageCount: Int,
    onClick: () -> Unit = {}
){
    // Clipping comes before clickable and background, so both the touch ripple and the fill follow
    // the 12 dp rounded corners.
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .height(Constants.LayoutSizes.pagesButtonSize.height.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = { onClick() })
            .background(pagesButtonBackground),
        contentAlignment = Alignment.CenterEnd
    ) {
        Row(
            modifier = Modifier.padding(end = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The two equal-weight spacers split the Row's leftover width, which centres the text
            // in the space left of the icon; page 2 of 5 reads "2 / 5".
            Spacer(modifier = Modifier.weight(1f))
            Text(text = "$currentPage / $pageCount", style = TextStyle.fromType(TextStyleType.PagesButton))
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.edit_multiple_pages),
                contentDescription = null,
                modifier = Modifier.height(20.dp)
            )
        }
    }
}
