/*
 * Draws the home menu as four icon buttons: new label, saved labels, history and file browse. Each
 * action runs only when isHomeIdle reports the home screen as idle. The buttons work by setting
 * view-model flags that other code observes; browse, for example, only sets isBrowse, which
 * showBrowser reacts to. A no-op lifecycle observer is added for the life of the composition, and
 * LifecycleObserverDisposable is returned as the effect's dispose result.
 */
package app.home

import app.ui.WhereToBuyButton
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import logging.AppLogger
import app.text.TextUtils2
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import com.epson.labeleditorcore.viewmodel.NavigationLinks
import com.epson.labeleditormobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun renderHome(viewModel: HomeViewModel) {

    val context = LocalContext.current

    // The key is viewModel, but the lambda always yields the same singleton object.
    val noOp = remember(viewModel) {
        NoOpLifecycleObserver
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Keyed on lifecycle, so a new lifecycle owner disposes the old effect and registers the
    // observer again.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(noOp)
        LifecycleObserverDisposable(lifecycle, noOp)
    }

    Column(
        modifier = Modifier.wrapContentSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TitledIconButton(
            buttonAction = {
                if (isHomeIdle(viewModel)) {
                    viewModel.navigateNewLabelEdit()
                }
            },
            iconImage = R.drawable.top_new,
            title = TextUtils2.getLocalizedString("home_new_label", context)
        )
        Spacer(
            modifier = Modifier.height(30.dp)
        )
        TitledIconButton(
            buttonAction = {
                if (isHomeIdle(viewModel)) {
                    // The value of isLoadSavedLabel (true here, false for history) is the only
                    // difference between these two buttons; both open the same label list modal.
                    viewModel.isLoadSavedLabel().value = true
                    viewModel.isLoadingLabelData().value = true
                    // Taps stay disabled for 200 ms after the modal opens, and are re-enabled on
                    // the main dispatcher just before the list load starts.
                    viewModel.isTapDisable().value = true
                    viewModel.isOpenedLabelListModal().value = true

                    CoroutineScope(Dispatchers.Main).launch {

                        delay(200L)

                        viewModel.isTapDisable().value = false

                        viewModel.loadLabelDataList()
                    }
                }
            },
            iconImage = R.drawable.top_save,
            title = TextUtils2.getLocalizedString("home_edit_label", context)
        )
        Spacer(
            modifier = Modifier.height(30.dp)
        )
        TitledIconButton(
            buttonAction = {
                if (isHomeIdle(viewModel)) {
                    viewModel.isLoadSavedLabel().value = false
                    viewModel.isLoadingLabelData().value = true
                    viewModel.isTapDisable().value = true
                    viewModel.isOpenedLabelListModal().value = true

                    CoroutineScope(Dispatchers.Main).launch {

                        delay(200L)

                        viewModel.isTapDisable().value = false

                        viewModel.loadLabelDataList()
                    }
                }
            },
            iconImage = R.drawable.top_history,
            title = TextUtils2.getLocalizedString("home_history", context)
        )
        Spacer(
            modifier = Modifier.height(30.dp)
        )
        TitledIconButton(
            buttonAction = {
                if (isHomeIdle(viewModel)) {
                    AppLogger.log("###   File Reference   ###")
                    // Only the flag is set here; showBrowser sees it on recomposition and launches
                    // the picker.
                    viewModel.isBrowse().value = true
                }
            },
            iconImage = R.drawable.top_browser,
            title = TextUtils2.getLocalizedString("home_browse", context)
        )
        Spacer(
            modifier = Modifier.height(30.dp)
        )
        WhereToBuyButton()
    }
}

// Home画面で何も開いていない（＝操作してよい状態）かを判定するヘルパー関数。
fun isHomeIdle(model: HomeViewModel): Boolean {
    // Home is idle only when the current link is Home and the list-modal, browse and
    // runtime-permission flags are all false, so any of them left true blocks all four buttons.
    return  model.navigationLink.value == NavigationLinks.Home &&
            !model.isOpenedLabelListModal().value &&
            !model.isBrowse().value &&
            !model.isRequestPermissionOnRuntime().value
}
