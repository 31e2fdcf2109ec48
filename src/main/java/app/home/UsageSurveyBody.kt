/*
 * Renders the usage survey text, which FileUtil reads from the localized "UsageSurvey" file for
 * the given context. It uses the default text style and 15 dp of padding.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.FileUtil

@Composable
fun UsageSurveyBody(context: Context) {
    Text(
        text = FileUtil.readFromLocalizedFile("UsageSurvey", context),
        modifier = Modifier.fillMaxSize().padding(15.dp),
        style = TextStyle.fromType(TextStyleType.Default),
    )
}
