/*
 * The app's navigation graph: the splash, then Home. Home is the title bar with the printer's
 * state (a tap opens the printer settings) and the settings drawer, the four start buttons, the
 * saved-label list, the file picker and, over them, the screen that the view model's navigation
 * link names and Home's own error dialog. On first run the licence agreement covers Home until it
 * is accepted, and the usage survey follows it.
 */
package app.print

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.home.HomeScreen
import app.home.LabelListModal
import app.home.LicenseScreen
import app.home.SettingsScreen
import app.home.UsageSurveyScreen
import app.home.renderHome
import app.home.showBrowser
import app.labeledit.screen.DrawerCloseAction
import app.labeledit.screen.HomeLifecycleObserver
import app.labeledit.screen.SplashContent
import app.ui.HamburgerNavigationBar
import app.ui.MessageDialog
import app.ui.showPrinterStatus
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.viewmodel.NavigationLinks
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import com.epson.labeleditorcore.viewmodel.HomeViewState
import ui.clickable.clickableNoRipple

@Composable
fun PrintNavGraph(navController: NavHostController, homeViewModel: HomeViewModel) {
    NavHost(navController = navController, startDestination = NaviDestinationRoute.Splash) {
        composable(NaviDestinationRoute.Splash) {
            SplashContent {
                navController.navigate(NaviDestinationRoute.Home) {
                    popUpTo(NaviDestinationRoute.Splash) { inclusive = true }
                }
            }
        }
        composable(NaviDestinationRoute.Home) {
            HomeView(homeViewModel)
        }
    }
}

private object NaviDestinationRoute {
    const val Splash = "SPLASH"
    const val Home = "HOME"
}

@Composable
private fun HomeView(viewModel: HomeViewModel) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val observer = remember(viewModel) { HomeLifecycleObserver(viewModel) }
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    BackHandler(true) { viewModel.backHandler() }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(contentAlignment = Alignment.BottomStart) {
                HamburgerNavigationBar { viewModel.isOpenedDrawer.value = true }
                // The printer's state at the start of the bar (showPrinterStatus); a tap opens the
                // printer settings (HomeViewModel's PrinterSetting link), connected or not.
                Box(
                    modifier = Modifier.height(44.dp).padding(start = 15.dp, top = 8.dp, bottom = 8.dp)
                        .clickableNoRipple { viewModel.navigation(NavigationLinks.PrinterSetting) },
                    contentAlignment = Alignment.Center
                ) { showPrinterStatus(viewModel) }
            }
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                renderHome(viewModel)
            }
        }
        LabelListModal(viewModel)
        showBrowser(viewModel)

        AnimatedVisibility(visible = viewModel.isOpenedDrawer.getStateValue(), enter = fadeIn(), exit = fadeOut()) {
            Row(modifier = Modifier.fillMaxSize()) {
                SettingsScreen(viewModel, Modifier.fillMaxWidth(0.8f).fillMaxHeight())
                Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f))
                        .clickableNoRipple(DrawerCloseAction(viewModel))
                )
            }
        }

        HomeScreen(viewModel)
        // Home's own error (a file that is not a label, sent or picked here); OK clears it
        if (viewModel.navigationLink.getStateValue() == NavigationLinks.Home) {
            MessageDialog(viewModel.applicationError, viewModel = viewModel)
        }

        when (viewModel.getHomeViewState().getStateValue()) {
            HomeViewState.LicenseCheck -> LicenseScreen(viewModel)
            HomeViewState.SendLogCheck -> UsageSurveyScreen(viewModel)
            else -> {}
        }
    }
}
