/*
 * Shows the license list under a localized header. The system back press and the header button
 * both set isNavigationActive to false. While the screen is composed, a LicenseLifecycleObserver
 * relays start and stop to the view model.
 */
package app.labeledit.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleEventObserver
import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.viewmodel.LicenseViewModel
import app.theme.HeaderBarColor
import app.theme.HeaderBarContentColor
import app.theme.ScreenBackgroundColor
import app.text.TextUtils2
import app.ui.LicenseScreen
import app.ui.NavigationBar

@Composable
fun LicenseContent(
    viewModel: LicenseViewModel
) {
    val context = LocalContext.current
    BackHandler(enabled = true) {
        viewModel.isNavigationActive.value = false
    }
    // Remembering the observer per view model keeps one instance, so the same object that is added
    // is later removed.
    val observer: LifecycleEventObserver = remember(viewModel) { LicenseLifecycleObserver(viewModel) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed on the lifecycle, so a new owner moves the observer over. When it is
    // added, the observer is first brought up to the current state, so onStart may run at once.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ScreenBackgroundColor)
    ) {
        NavigationBar(
            TextUtils2.getLocalizedString("support_menu_license", context),
            HeaderBarColor,
            HeaderBarContentColor,
            BarButtonPattern.Default
        ) {
            viewModel.isNavigationActive.value = false
        }
        LicenseScreen()
    }
}
