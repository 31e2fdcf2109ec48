/*
 * Draws the page list screen: a navigation bar above a scrolling list of pages, which closes by
 * setting the shared isNavigationActive flag to false. While the content is composed, a view-model
 * lifecycle observer stays attached to the current lifecycle. When the list appears it scrolls to
 * the current page's row. Back presses, discard confirmation and application errors are passed on
 * to the view model.
 */
package app.pagelist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleEventObserver
import app.printer.error.PrintError
import app.surface.SurfaceColors
import app.text.dpToPx
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import app.ui.MessageDialog
import app.ui.NavigationBar
import app.ui.ViewModelLifecycleObserver
import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import kotlin.math.ceil
import kotlinx.coroutines.launch
import label.save.showDisposeDialog
import ui.clickable.clickableNoRipple

@Composable
fun PageListContent(
    viewModel: LabelEditViewModel,
    isNavigationActive: Published<Boolean>
) {
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Keyed on the view model so the same observer instance survives recomposition, which
    // removeObserver needs in order to detach what addObserver attached.
    val observer: LifecycleEventObserver = remember(viewModel) {
        ViewModelLifecycleObserver(viewModel, 1)
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Keyed on the lifecycle, so if the owner changes the observer is removed from the old
    // lifecycle before it is added to the new one.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // Always enabled, so the system back press never passes through. While the discard dialog is
    // up it acts as that dialog's cancel; otherwise it closes the page list.
    BackHandler(true) {
        if (viewModel.isDisposeLabel().value) {
            viewModel.sendCustomUtiState(State.DiscardCancel,viewModel.javaClass.simpleName)
        } else {
            isNavigationActive.value = false
        }
    }

    Box (modifier = Modifier.fillMaxWidth(),contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(SurfaceColors.background)
                .clickableNoRipple {},
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            NavigationBar(
                title = localizedString("page_list_title", context),
                backgroundColor = SurfaceColors.barBackground,
                contentColor = SurfaceColors.barContent,
                barButtonPattern = BarButtonPattern.Default
            ) {
                // The bar's back button only closes the list and, unlike the system back press,
                // does not check for the discard dialog.
                isNavigationActive.value = false
            }

            LazyColumn(
                state = listState,
                modifier = Modifier
                    .background(SurfaceColors.background)
                    .padding(0.dp),
            ) {
                item {
                    PageList(viewModel,isNavigationActive)

                    // Scroll the list down to the row of the current page.
                    DisposableEffect(Unit) {
                        // Each row is taken as 160 dp and holding two pages, so page index 4 gives
                        // two rows, or the pixel height of 320 dp.
                        val scrollX = dpToPx(160f, context) * (ceil((viewModel.nowPageIndex.value / 2).toFloat()))
                        scope.launch {
                            listState.scrollBy(ceil(scrollX))
                        }
                        // Keyed on Unit, so the scroll runs when this item enters composition and
                        // not on every recomposition.
                        onDispose {}
                    }
                }
            }
        }
    }

    // Both buttons only report the choice to the view model, which is expected to clear
    // isDisposeLabel.
    showDisposeDialog(viewModel.isDisposeLabel(),
        {
            viewModel.sendCustomUtiState(State.DiscardOk,viewModel.javaClass.simpleName)
        },
        {
            viewModel.sendCustomUtiState(State.DiscardCancel,viewModel.javaClass.simpleName)
        }
    )

    // Only a barcode scan error runs its own action on confirm, and other error types get no extra
    // work here.
    MessageDialog(
        type = viewModel.applicationError,
        onPositive = {
            if (viewModel.applicationError.value is PrintError.BarcodeScanError) {
                (viewModel.applicationError.value as PrintError.BarcodeScanError).action()
            }
        },
        viewModel = viewModel
    )
}
