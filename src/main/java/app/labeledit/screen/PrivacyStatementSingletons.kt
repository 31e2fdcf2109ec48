/*
 * Supplies shared composable pieces for the privacy statement screen: a full-width title row, a
 * back-arrow icon and an item slot that draws nothing.
 */
package app.labeledit.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.epson.labeleditorcore.NaviDestination
import com.epson.labeleditormobile.R

object PrivacyStatementSingletons {
    val privacyStatementContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // As the only child under SpaceBetween, the title sits at the start of the row.
            Text(NaviDestination.PRIVACY_STATEMENT.display())
        }
    }

    /**
     * The empty content description gives accessibility services no label for this icon.
     */
    val backIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_baseline_arrow_back_ios_24),
            contentDescription = ""
        )
    }

    /**
     * Accepts an item argument but draws nothing for it.
     */
    val itemContent: @Composable (androidx.compose.foundation.layout.RowScope) -> Unit = {} // RowScope read from the minified name: a guess
}
