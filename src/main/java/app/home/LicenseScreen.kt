/*
 * Shows the license text between a title bar and a bottom toolbar. Its single OK button records
 * agreement only after the view model reports that the license has been read to the end.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import app.ui.ButtonContent
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import app.surface.AppColors
import app.ui.LicenseScreen as LicenseContent
import app.ui.renderToolbarButtons
import app.ui.NavigationBarWithOptionalButton

@Composable
fun LicenseScreen(viewModel: HomeViewModel) {
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
    ) {
        NavigationBarWithOptionalButton(
            title = localizedString("support_menu_license", context),
            contentColor = AppColors.foreground,
            backgroundColor = AppColors.accent,
            hideStatusBarSpace = true
        )
        // Weight 1 gives the license content all of the height left between the two bars.
        Box(modifier = Modifier.weight(1f)) {
            LicenseContent(viewModel.isReadLast())
        }
        renderToolbarButtons(
            listOf(
                ButtonContent(
                    text = localizedString("common_ok", context),
                    action = {
                        if (viewModel.isReadLast().value) {
                            // The press does nothing until isReadLast() is true, so agreement
                            // cannot be recorded before the text has been read.
                            viewModel.setLicenseAgree(true)
                        }
                    },
                    color = if (viewModel.isReadLast().getStateValue()) {
                        // The button colour comes from the same flag: accent when the button is
                        // active, inactive otherwise.
                        AppColors.accent
                    } else {
                        AppColors.inactive
                    },
                )
            ),
            AppColors.foreground,
            AppColors.shadow,
            TextStyleType.PopupToolBar
        )
    }
}
