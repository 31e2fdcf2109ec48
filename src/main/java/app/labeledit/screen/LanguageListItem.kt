/*
 * Draws one row of a language picker. An instance is built once with the language array, view
 * model and context, and invoking it with an index draws that language's localized name, a check
 * circle and a divider. Tapping the row hands the view model and that language to
 * SelectLanguageAction.
 */
package app.labeledit.screen

import app.ui.drawDivider
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import app.ui.CheckCircleIcon
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditorcore.viewmodel.LanguageViewModel
import com.epson.labeleditorcore.common.extension.fromType
import ui.clickable.clickableWithEnabled
import app.text.TextUtils2

class LanguageListItem(
    private val items: Array<SupportedLanguage>,
    private val viewModel: LanguageViewModel,
    private val context: Context) {

    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within items. An out-of-range value throws from this array access
        // instead of drawing an empty row.
        val item = items[index]
        Column(modifier = Modifier.wrapContentHeight()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
                    .clickableWithEnabled {
                        SelectLanguageAction(viewModel ,item)()
                    }
            ) {
                Text(
                    text = TextUtils2.getLocalizedString(item.localizedNameKey, context),
                    style = TextStyle.fromType(TextStyleType.Default),
                    modifier = Modifier.padding(start = 15.dp)
                )
                // The weighted spacer takes all the leftover width, which pushes the check circle
                // to the row's end while the name stays at the start.
                Spacer(modifier = Modifier.weight(1f))
                // The circle is marked only when the view model's current selected language equals
                // this item by ==, so a selection change redraws the marks row by row.
                CheckCircleIcon(
                    selected = (viewModel.selectedLanguage.getStateValue() == item) ,
                    modifier = Modifier.padding(end = 15.dp)
                        .size(Constants.LayoutSizes.iconSmallA)
                )
            }
            drawDivider(thickness = 0.5f)
        }
    }
}

/** A layout size given in dp as a geometry Size. */
private fun Modifier.size(size: androidx.compose.ui.geometry.Size): Modifier = size(size.width.dp, size.height.dp)
