/*
 * Shows the usage survey screen, where the user agrees or declines to send logs. It has a title
 * bar, a scrollable body and a bottom bar with two buttons. Cancel calls setSendLogAgree(false)
 * and OK calls setSendLogAgree(true). The bar gets the buttons in list order, cancel first.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.ui.ButtonContent
import app.ui.renderToolbarButtons as NavigationBarContent
import app.ui.NavigationBarWithOptionalButton as TitleBar
import ui.clickable.clickableNoRipple
import app.theme.barBackgroundColor
import app.theme.barContentColor
import app.text.TextUtils2 as TextUtils
import app.theme.NavigationBarSecondary
import app.theme.ScreenBackgroundColor
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.viewmodel.HomeViewModel

@Composable
fun UsageSurveyScreen(viewModel: HomeViewModel) {
    val context = LocalContext.current
    val navigationBarContent = listOf(
        ButtonContent(
            TextUtils.getLocalizedString("common_cancel", context),
            action = { viewModel.setSendLogAgree(false) },
            color = barContentColor
        ),
        ButtonContent(
            TextUtils.getLocalizedString("common_ok", context),
            action = { viewModel.setSendLogAgree(true) },
            color = barContentColor
        )
    )

    Column(
        Modifier
            .fillMaxSize()
            .background(ScreenBackgroundColor)
            .clickableNoRipple(disagreeAction)
    ) {
        TitleBar(
            TextUtils.getLocalizedString("setting_menu_about_usage_survey", context),
            barBackgroundColor,
            barContentColor,
            true
        )

        // weight(1f) gives the body the height left over between the title bar and the navigation
        // bar, so both bars stay on screen.
        Box(Modifier.weight(1f)) {
            LazyColumn(Modifier.fillMaxSize()) {
                // A single item puts the whole text inside the LazyColumn, so long text scrolls.
                item {
                    UsageSurveyBody(context)
                }
            }
        }

        NavigationBarContent(
            navigationBarContent,
            barBackgroundColor,
            NavigationBarSecondary,
            TextStyleType.PopupToolBar
        )
    }
}
