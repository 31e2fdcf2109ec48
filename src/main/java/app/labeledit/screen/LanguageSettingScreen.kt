/*
 * Draws the language setting screen as a white full-screen column holding a navigation bar and a
 * lazy list of every supported language. System back and the bar's button both call backHomeView.
 * A lifecycle observer stays attached while the screen is composed, so the view model's onStart
 * and onStop follow the screen.
 */
package app.labeledit.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle

import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditorcore.viewmodel.LanguageViewModel

import app.theme.NavigationBarBackgroundColor
import app.theme.NavigationBarTextColor
import app.ui.NavigationBar

@Composable
fun LanguageSettingScreen(viewModel: LanguageViewModel) {
    // Always enabled, so system back runs backHomeView instead of the default back behaviour.
    BackHandler(true) {
        viewModel.backHomeView()
    }

    // Remembered per view model, so the exact instance added to the lifecycle is the one later
    // removed.
    val languageLifecycleObserver: LanguageLifecycleObserver = remember(viewModel) {
        LanguageLifecycleObserver(viewModel)
    }
    val lifecycle: Lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle: if the owner changes, the observer is removed from the old lifecycle
    // and added to the new one.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(languageLifecycleObserver)
        onDispose {
            lifecycle.removeObserver(languageLifecycleObserver)
        }
    }
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        NavigationBar(
            title = context.resString("setting_menu_language"),
            contentColor = NavigationBarTextColor,
            backgroundColor = NavigationBarBackgroundColor,
            barButtonPattern = BarButtonPattern.Default
        ) {
            viewModel.backHomeView()
        }
        LazyColumn {
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            // One row per enum constant, in declaration order, after the 8 dp top spacer. Each row
            // gets the whole array plus its index.
            val languages: Array<SupportedLanguage> = SupportedLanguage.values()
            items(languages.size) { index ->
                LanguageListItem(languages, viewModel, context)(index)
            }
        }
    }
}

/** The string of the key in the language the user picked (TextUtils2.getLocalizedString). */
private fun android.content.Context.resString(key: String): String = app.text.TextUtils2.getLocalizedString(key, this)
