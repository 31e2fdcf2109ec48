/*
 * Builds the home screen's label list modal: a dimmed overlay and an animated panel that holds a
 * header, an optional search field, and either the scrollable list of labels, an empty message or
 * a loading indicator. A select-mode toolbar and a delete confirmation popup sit on top of the
 * panel. Every visible part is driven by state flags on the HomeViewModel, such as
 * isOpenedLabelListModal, isSelectMode, isLoadSavedLabel, isLoadingLabelData and isDeleteCheck.
 * User events are passed to handler objects built with the view model, and the toolbar and popup
 * write back to the view model directly. The search field keeps its own text state, seeded from
 * the view model, and shares it with a lifecycle observer.
 */
package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.Alignment
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.DateUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import com.epson.labeleditorcore.viewmodel.PrinterConnectStatus
import com.epson.labeleditormobile.R
import com.epson.labeleditorcore.common.extension.fromType
import app.ui.AnimatedPanel
import app.ui.ButtonContent
import app.ui.drawDivider
import app.ui.LoadingIndicator
import app.ui.LifecycleEffectObserver as SearchLifecycleObserver
import app.ui.renderToolbarButtons
import app.ui.showConfirmPopup
import app.text.TextUtils2.Companion.getLocalizedString as localizedString
import app.surface.AppColors
import ui.clickable.clickableNoRipple
import app.text.scaledDp

@Composable
fun LabelListModal(viewModel: HomeViewModel) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // One FocusRequester is attached to the search field and also handed to
    // LifecycleObserverEffect, so the effect and the field work on the same focus target.
    val controller = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // The search bar is 40dp narrower than the screen, so a 400dp-wide screen gives a 360dp bar.
    val screenWidth = ScreenUtil.getScreenWidthDp(context).dp - 40.dp
    val searchBarHeight = 40.dp
    // Each list row is a fifth of the screen height, so an 800dp screen gives 160dp rows.
    val scaledMaxHeight = ScreenUtil.getScreenHeightDp(context) / 5.0f

    Box(modifier = Modifier.fillMaxSize()) {
        // Dimmed overlay shown behind the label list modal
        AnimatedVisibility(
            visible = viewModel.isOpenedLabelListModal.getStateValue(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The overlay fills the screen behind the panel, and a tap on it runs
            // LabelListDismissAction built with the view model.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.modalOverlay)
                    .clickableNoRipple(onClick = labelListDismissAction(viewModel))
            )
        }

        // The panel is the screen height minus scaledDp(100), which leaves a scaled gap at the
        // top. On an 800dp screen the panel is 800 minus that scaled value.
        val animatedHeight = ScreenUtil.getScreenHeightDp(context) - scaledDp(100.0f, context)
        // The panel reads the same isOpenedLabelListModal flag as the overlay, so the two appear
        // and disappear together.
        AnimatedPanel(
            viewModel.isOpenedLabelListModal.getStateValue(),
            animatedHeight
        ) {
            // A tap on empty background inside the panel runs ClearSearchFocusAction with the
            // focus manager, which is separate from the overlay's tap handler.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clickableNoRipple(searchCloseAction(viewModel, focusManager)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header: close icon in select mode, cancel text otherwise
                Row(
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    horizontalArrangement = if (viewModel.isSelectMode.getStateValue()) Arrangement.Start else Arrangement.End // which side each takes is a guess
                ) {
                    // In select mode the header shows a close image that runs DeselectAllAction.
                    // Otherwise it shows cancel text that runs CloseLabelListModalAction. The
                    // row's horizontal arrangement switches on the same flag.
                    if (viewModel.isSelectMode.getStateValue()) {
                        Box(
                            modifier = Modifier
                                .wrapContentSize()
                                .clickableNoRipple(onClick = deselectAllAction(viewModel))
                                .padding(Constants.Paddings.closeButton)
                        ) {
                            Image(
                                painter = painterResource(R.drawable.modal_close),
                                contentDescription = "",
                                modifier = Modifier.fillMaxHeight()
                            )
                        }
                    } else {
                        Box(
                            modifier = Modifier
                                .wrapContentSize()
                                .clickableNoRipple(onClick = closeLabelListModalAction(viewModel))
                        ) {
                            Text(
                                localizedString("common_cancel", context),
                                Modifier.padding(Constants.Paddings.cancelButton),
                                style = TextStyle.fromType(TextStyleType.LabelListModalCancel)
                            )
                        }
                    }
                }

                // Search bar
                if (viewModel.isLoadSavedLabel.value && !viewModel.isSelectMode.value) {
                    // The search bar appears only while saved labels are listed and select mode is
                    // off, so entering select mode removes the field and its lifecycle effect from
                    // composition.
                    Row(
                        modifier = Modifier
                            .size(screenWidth, searchBarHeight)
                            .clip(RoundedCornerShape(10.dp))
                            .background(AppColors.listBackground)
                            .padding(Constants.Paddings.searchBar),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon's size is the bar height minus the bar's top and bottom
                        // padding, so it fills the inner height. With 8dp of padding on each side
                        // it would be 40 - 8 - 8 = 24dp.
                        Icon(
                            Icons.Filled.Search,
                            contentDescription = "",
                            modifier = Modifier.size(
                                searchBarHeight -
                                    Constants.Paddings.searchBar.calculateTopPadding() -
                                    Constants.Paddings.searchBar.calculateBottomPadding()
                            ),
                            tint = AppColors.searchIcon
                        )
                        Box(modifier = Modifier.fillMaxSize()) {
                            // The field state is created once per composition of this box. It
                            // prefers the view model's saved TextFieldValue. Otherwise it builds
                            // one from searchText with the cursor at the end, so "tape" gives
                            // TextRange(4). Later changes to the view model do not reset it.
                            val textFieldState = remember {
                                mutableStateOf(
                                    viewModel.textFieldValue.value ?: TextFieldValue(
                                        viewModel.searchText.value,
                                        TextRange(viewModel.searchText.value.length)
                                    )
                                )
                            }
                            // The observer is keyed on the view model and is rebuilt only when a
                            // different view model is passed. It holds the same textFieldState
                            // object that the text field edits.
                            val lifecycleObserver = remember(viewModel) {
                                SearchLifecycleObserver(textFieldState, viewModel, 1)
                            }
                            val lifecycle = LocalLifecycleOwner.current.lifecycle
                            // The effect is keyed on the lifecycle, so it is disposed and run
                            // again if the lifecycle owner changes. It receives the observer, the
                            // view model, the focus requester and the focus manager.
                            DisposableEffect(
                                lifecycle,
                                LifecycleObserverEffect(lifecycle, lifecycleObserver, viewModel, controller, focusManager)
                            )
                            // Placeholder while the field is empty
                            if (textFieldState.value.text.isEmpty()) {
                                // The placeholder is drawn in the same Box, under the text field.
                                // Both use a 5dp start padding so the hint and the typed text line
                                // up.
                                Text(
                                    localizedString("home_search", context),
                                    Modifier.padding(start = 5.dp),
                                    style = TextStyle.fromType(TextStyleType.TextField)
                                )
                            }
                            // Edits go to SearchTextChangeHandler together with the shared state,
                            // focus changes go to SearchFocusHandler, and the Done action goes to
                            // SearchCloseAction. With singleLine set, the keyboard sends that
                            // action instead of inserting a newline.
                            BasicTextField(
                                value = textFieldState.value,
                                onValueChange = SearchTextChangeHandler(viewModel, textFieldState),
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(start = 5.dp)
                                    .focusRequester(controller)
                                    .onFocusChanged(SearchFocusHandler(viewModel)),
                                textStyle = TextStyle(
                                    fontSize = with(LocalDensity.current) { 16.dp.toSp() },
                                    fontWeight = FontWeight.Normal
                                ),
                                keyboardOptions = KeyboardOptions.Default,
                                keyboardActions = KeyboardActions(onDone = { searchCloseAction(viewModel, focusManager)() }),
                                singleLine = true
                            )
                        }
                    }
                    Spacer(Modifier.height(15.dp))
                }

                drawDivider()

                // The list is built from filteredLabelData, not labelDataList. When it is empty,
                // the screen shows either the not-found text or the loader, depending on
                // isLoadingLabelData.
                if (viewModel.filteredLabelData.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppColors.listBackground)
                            .verticalScroll(scrollState)
                    ) {
                        viewModel.filteredLabelData.map { data ->
                            val tapeLabel = data.tapeLabel
                            val labelName = tapeLabel.labelName
                            val tapeLength = data.tapeLength
                            val tapeWidth = data.tapeWidth
                            // Each row has the fixed scaledMaxHeight, and its background follows
                            // the item's isSelected state. The pointerInput is keyed on the
                            // tapeLabel, so its gesture handler restarts when the row's label
                            // object changes.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(scaledMaxHeight.dp)
                                    .background(
                                        if (data.isSelected.getStateValue()) AppColors.selectedBackground
                                        else AppColors.listBackground
                                    )
                                    .pointerInput(tapeLabel, LabelItemGestureHandler(viewModel, data))
                                    .padding(Constants.Paddings.labelItem),
                                verticalArrangement = Arrangement.Center // a guess
                            ) {
                                Row(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
                                    if (viewModel.isLoadSavedLabel.getStateValue()) {
                                        // A saved label's name can take up to three lines and is
                                        // cut with an ellipsis beyond that.
                                        Text(
                                            labelName,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 3,
                                            style = TextStyle.fromType(TextStyleType.LabelListLabelName)
                                        )
                                    } else {
                                        // Unsaved labels are listed by their modification date
                                        Text(
                                            DateUtil.stringFromDate(data.modificationDate(), "yyyy/MM/dd (HH:mm:ss)"),
                                            style = TextStyle.fromType(TextStyleType.LabelListLabelName)
                                        )
                                    }
                                }
                                // weight(1f) gives the thumbnail area all the height left between
                                // the title row and the size row.
                                BoxWithConstraints(
                                    modifier = Modifier.fillMaxSize().weight(1f),
                                    contentAlignment = Alignment.CenterEnd // read by the field order of Alignment.Companion: a guess
                                ) {
                                    LabelItemContent(context, tapeLabel, viewModel, data)
                                }
                                Row(
                                    modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                                    horizontalArrangement = Arrangement.SpaceBetween // a guess
                                ) {
                                    // The size text appears only when the label has a thumbnail. A
                                    // tape length of 50 and width of 12 shows "50 × 12"; without a
                                    // thumbnail the text is empty but the row remains.
                                    Text(
                                        if (tapeLabel.thumbnail != null) "$tapeLength \u00d7 $tapeWidth" else "",
                                        style = TextStyle.fromType(TextStyleType.LabelListLabelSize)
                                    )
                                }
                            }
                            // The divider colour is the reverse of the row background, so a
                            // selected row gets a divider in the list background colour.
                            drawDivider(
                                if (data.isSelected.getStateValue()) AppColors.listBackground
                                else AppColors.selectedBackground
                            )
                        }
                        Spacer(Modifier.height(70.dp))
                    }
                } else {
                    // isLoading is read once here and decides between the not-found text and the
                    // loading branch.
                    val isLoading = viewModel.isLoadingLabelData.getStateValue()
                    if (!isLoading) {
                        Text(
                            localizedString("home_not_found_label", context),
                            Modifier.padding(Constants.Paddings.labelItem).wrapContentSize(),
                            style = TextStyle.fromType(TextStyleType.LabelListLabelName)
                        )
                    } else {
                        // While loading, InitialLoadTask is launched with the list's scroll state
                        // in a composition-scoped effect.
                        LaunchedEffect(scrollState, block = InitialLoadTask(scrollState))
                        // The indicator is pushed down by a sixth of the screen height, about
                        // 133dp on an 800dp screen.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(top = (ScreenUtil.getScreenHeightDp(context) / 6).dp),
                            contentAlignment = Alignment.TopEnd // read by the field order of Alignment.Companion: a guess
                        ) {
                            LoadingIndicator(isLoading = viewModel.isLoadingLabelData.getStateValue())
                        }
                    }
                }
            }
            // Keyed on Unit, HomeBodyEffect runs when the panel content enters composition and is
            // disposed when it leaves. Recompositions do not repeat it.
            DisposableEffect(Unit, HomeBodyEffect(viewModel))
        }

        // --- 選択モード時のボトムツールバー ---
        if (viewModel.isSelectMode.getStateValue()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                val selectedTapeLabels = ArrayList<TapeLabel>()
                // Selection is read from the full labelDataList, not the filtered list, so items
                // selected before a search narrowed the list are still collected.
                val selectedDataList = viewModel.labelDataList.getStateValue().filter { it.isSelected.getStateValue() }
                selectedDataList.map { selectedTapeLabels.add(it.tapeLabel) }
                // Evaluated, but the result is not used
                selectedTapeLabels.all { it.thumbnail != null }

                // Printing is enabled for every connection status except Disconnect, and the icon,
                // colour and enabled flag all follow that one check.
                val isConnected = viewModel.printerConnectStatus.getStateValue() != PrinterConnectStatus.Disconnect
                // Delete only raises isDeleteCheck. The data is removed later, from the
                // confirmation popup's OK handler.
                val buttonImageMap = listOf(
                    ButtonContent(
                        text = localizedString("home_edit_label_delete", context),
                        image = painterResource(R.drawable.toolbar_delete),
                        action = { viewModel.isDeleteCheck.value = true }
                    ),
                    ButtonContent(
                        text = localizedString("common_print", context),
                        image = painterResource(
                            if (isConnected) R.drawable.toolbar_print else R.drawable.toolbar_print_disabled
                        ),
                        action = { viewModel.navigatePrintPreview() },
                        color = if (isConnected) AppColors.toolbarItem else AppColors.toolbarItemDisabled,
                        enabled = isConnected
                    ),
                    ButtonContent(
                        text = localizedString("home_edit_label_share", context),
                        image = painterResource(R.drawable.toolbar_share_ios),
                        action = { viewModel.selectedLabelDataShare() },
                        color = AppColors.toolbarItem,
                        enabled = true
                    )
                )

                renderToolbarButtons(buttonImageMap)
            }
        }

        // OK removes the selected data first, then closes the popup and leaves select mode.
        // Cancel and dismiss only close the popup, so the selection and select mode stay as they
        // were.
        if (viewModel.isDeleteCheck.getStateValue()) {
            showConfirmPopup(
                title = localizedString("common_caution", context),
                content = {
                    Text(
                        localizedString("home_edit_label_delete_message", context),
                        style = TextStyle.fromType(TextStyleType.Default)
                    )
                },
                onDismiss = { viewModel.isDeleteCheck.value = false },
                onCancel = { viewModel.isDeleteCheck.value = false },
                onOk = {
                    viewModel.removeLabelData()
                    viewModel.isDeleteCheck.value = false
                    viewModel.isSelectMode.value = false
                }
            )
        }
    }
}
