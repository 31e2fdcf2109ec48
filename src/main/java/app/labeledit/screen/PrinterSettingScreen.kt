/*
 * Builds the printer settings screen as a Compose layout driven by PrinterSettingViewModel: a
 * status band that shows the connected printer's label, rows that start Wi-Fi or Bluetooth
 * discovery, and tape feed and feed-and-cut rows that are enabled only while a printer is
 * connected. Bluetooth discovery needs fine location permission, so the Bluetooth row either
 * starts discovery directly or launches a permission request whose result callback starts
 * discovery or raises an error dialog. A lifecycle observer added for as long as this composable
 * is on screen receives the same launcher and permission array. The Box draws its children in
 * order, so the tape feed status, the discard dialog, the error dialog and the sliding connect
 * sub-view all sit on top of the settings column.
 */
@file:JvmName("PrinterSettingScreen")

package app.labeledit.screen

import android.Manifest
import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.customview.BarButtonPattern
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.RuntimePermissionUtil
import com.epson.labeleditorcore.common.util.compose.AnimationUtil
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.PrintTapeOperation
import com.epson.labeleditorcore.viewmodel.NavigationLinks
import com.epson.labeleditorcore.viewmodel.PrinterConnectStatus
import com.epson.labeleditorcore.viewmodel.PrinterSettingViewModel
import com.epson.labeleditormobile.R
import label.save.showDisposeDialog
import app.printer.error.PrintError
import com.epson.labeleditorcore.common.extension.fromType
import ui.clickable.clickableNoRipple
import ui.clickable.clickableWithEnabled
import ui.tape.TapeFeedStatus
import app.text.TextUtils2
import app.theme.NavigationBarColor
import app.theme.NavigationBarContentColor
import app.ui.drawDivider
import app.ui.MessageDialog
import app.ui.NavigationBar

@Composable
fun Content(viewModel: PrinterSettingViewModel) {
    // This context is later cast to Activity for the rationale check, so the screen must be hosted
    // in an Activity context or that cast throws.
    val context = LocalContext.current
    // A one-element array shared by the Bluetooth row, the launcher callback and the lifecycle
    // observer; its size is also compared against the size of the result map.
    val requestPermissionsInfo = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    // The launcher is registered on every composition so the result callback survives recreation;
    // the callback runs only after the user answers the system prompt.
    val requestPermissions = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        var shortfallOfPermissionCount = 0
        // Counts denied entries; a result of {ACCESS_FINE_LOCATION=false} leaves the count at 1,
        // and an all-true map leaves it at 0.
        permissions.forEach {
            timber.log.Timber.d("${it.key} granted=${it.value} $shortfallOfPermissionCount")
            if (!it.value) {
                shortfallOfPermissionCount++
            }
        }
        // The result is acted on only when it has one entry per requested permission; any other
        // size, such as an empty map, changes nothing, including the isRequestPermissionOnRuntime
        // flag.
        if (permissions.size == requestPermissionsInfo.size) {
            if (shortfallOfPermissionCount == 0) {
                timber.log.Timber.d("permission allow")
                // When everything is granted, this takes the same path as a tap on the Bluetooth
                // row while the permission is already held.
                viewModel.selectDiscoverPattern(Constants.DiscoverPattern.Bluetooth)
            } else {
                timber.log.Timber.d("permission denied")
                // On a denial where the system would show a rationale, the stored flag is set
                // instead; on a later denial where no rationale is offered and that flag is
                // already set, the location error is raised, and its dialog offers a way to open
                // the settings.
                if (!RuntimePermissionUtil.shouldShowRequestPermissionRationale(context as Activity, *requestPermissionsInfo)) {
                    if (RuntimePermissionUtil.permissionRationaleFlag(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // 端末に権限許可指示ダイアログ表示
                        viewModel.applicationError.value = PrintError.PermissionDenied(
                            "common_permission_message_location"
                        )
                    }
                } else {
                    // Records that a rationale-stage denial has happened, so the next denial
                    // without a rationale is treated as needing the settings dialog.
                    RuntimePermissionUtil.setPermissionRationaleFlag(context, Manifest.permission.ACCESS_FINE_LOCATION, true)
                }
            }
            // Cleared only inside the size-matching branch, pairing with the true value set just
            // after the Bluetooth row launches the request.
            viewModel.isRequestPermissionOnRuntime.value = false
        }
    }
    // ライフサイクルオーナーオブサーバ
    val lifecycleObserver = remember(viewModel) {
        // remember(viewModel) keeps one observer instance per view model, so the effect below adds
        // and removes the same object.
        PrinterSettingLifecycleObserver(viewModel, requestPermissions, requestPermissionsInfo)
    }
    // ライフサイクルオブサーバーの登録
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle: if the owner changes, the observer is removed from the old lifecycle
    // before it is added to the new one.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    // 戻るボタン制御
    BackHandler(enabled = true) { viewModel.backHandler() }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.DarkGray) // read from the minified name: a guess
    ) {
        // 画面遷移アニメーション
        val visibleState = remember {
            // Starts hidden with a false target, so nothing animates on first display; the target
            // is reassigned on every recomposition further down from the navigation link.
            MutableTransitionState(false).apply { targetState = false }
        }
        // コンテンツの移動幅を計算
        val slideDistance = ScreenUtil.getScreenWidth(context).toInt()
        // 画面幅分の横スライドアニメーション
        val slideInHorizontally = AnimationUtil.getSlideInHorizontally(initialOffsetX = slideDistance)
        val slideOutHorizontally = AnimationUtil.getSlideOutHorizontally(initialOffsetX = slideDistance)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickableNoRipple {}
        ) {
            // The bar button only sets isNavigationActive to false, while the system back button
            // goes through viewModel.backHandler(), so the two exits follow different paths.
            NavigationBar(
                TextUtils2.getLocalizedString("printer_setting_title", context),
                NavigationBarColor,
                NavigationBarContentColor,
                BarButtonPattern.Default,
                pressedAction = { viewModel.isNavigationActive.value = false })

            Column(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Status
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(70.dp)
                ) {
                    // Both Rows fill the same 70dp Box, so the icon and the printer name are
                    // overlaid in one band instead of placed side by side.
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                    ) {
                        // Image
                        Image(
                            painter = painterResource(id = R.drawable.printer_connect_info),
                            contentDescription = "",
                            modifier = Modifier.padding(start = 25.dp, top = 20.dp, end = 20.dp, bottom = 20.dp)
                        )
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxSize(),
                        horizontalArrangement = Arrangement.SpaceBetween, // read from the minified name: a guess
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // printer name
                        Text(
                            text = when (viewModel.printerConnectStatus.stateValue) {
                                // The label is shown only in the Connect state; every other status
                                // renders an empty string, leaving the band blank apart from the
                                // icon.
                                PrinterConnectStatus.Connect -> {
                                    viewModel.printerLabel.stateValue
                                }

                                else -> ""
                            },
                            style = TextStyle.fromType(TextStyleType.PrintInformationText))
                    }
                }

                // The Wi-Fi row below accepts taps only while navigationLink is PrinterSetting, so
                // while any other link is active, such as PrinterConnect with its sliding
                // sub-view, the rows underneath ignore taps.
                drawDivider(thickness = 0.5f)
                // Wi-Fi
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                        .clickableWithEnabled(
                            enabled = viewModel.navigationLink.stateValue == NavigationLinks.PrinterSetting,
                            onClick = {
                                viewModel.selectDiscoverPattern(Constants.DiscoverPattern.Wifi)
                            }),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.printer_wifi_connect),
                        contentDescription = "",
                        modifier = Modifier.padding(start = 25.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
                    )

                    Text(
                        text = TextUtils2.getLocalizedString("printer_connect_wifi", context),
                        modifier = Modifier,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemName))
                }
                drawDivider(thickness = 0.5f)
                // Bluetooth
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                        .clickableWithEnabled(
                            enabled = viewModel.navigationLink.stateValue == NavigationLinks.PrinterSetting,
                            onClick = {
                                if (RuntimePermissionUtil.hasSelfPermissions(context, *requestPermissionsInfo)) {
                                    // The permission is already held, so discovery starts without
                                    // any prompt.
                                    viewModel.selectDiscoverPattern(Constants.DiscoverPattern.Bluetooth)
                                } else {
                                    // The launch returns at once and the result arrives later in
                                    // the launcher callback, so the flag on the next line is
                                    // already true by the time that callback can clear it.
                                    requestPermissions.launch(requestPermissionsInfo)
                                    viewModel.isRequestPermissionOnRuntime.value = true
                                }
                            }),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.printer_bluetooth_connect),
                        contentDescription = "",
                        modifier = Modifier.padding(start = 25.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
                    )

                    Text(
                        text = TextUtils2.getLocalizedString("printer_connect_bluetooth", context),
                        modifier = Modifier,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemName))
                }
                drawDivider(thickness = 0.5f)
                // An empty 55dp row with no content and no click handler, kept between dividers as
                // a blank slot in the list.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                ) {
                }
                // The tape feed row is clickable only in the Connect state, and the same check
                // also selects its icon and text style, so the row looks disabled exactly when
                // taps are ignored.
                drawDivider(thickness = 0.5f)
                // Tape feed
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                        .clickableWithEnabled(
                            enabled = (viewModel.printerConnectStatus.stateValue == PrinterConnectStatus.Connect),
                            onClick = {
                                viewModel.tapeFeed(PrintTapeOperation.Feed)
                            }
                        ),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id =  when (viewModel.printerConnectStatus.stateValue) {
                            // Connect selects the normal feed icon; any other status, including a
                            // status still being resolved, selects the disabled variant.
                            PrinterConnectStatus.Connect -> R.drawable.printer_feed
                            else -> R.drawable.printer_feed_disabled }),
                        contentDescription = "",
                        modifier = Modifier.padding(start = 25.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
                    )

                    Text(
                        text = TextUtils2.getLocalizedString("printer_setting_tape_feed", context),
                        modifier = Modifier,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemName, viewModel.printerConnectStatus.stateValue == PrinterConnectStatus.Connect))
                }
                // The cut row follows the same Connect rule as the feed row but sends FeedAndCut
                // instead of Feed.
                drawDivider(thickness = 0.5f)
                // Tape cut
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                        .clickableWithEnabled(
                            enabled = (viewModel.printerConnectStatus.stateValue == PrinterConnectStatus.Connect),
                            onClick = {
                                viewModel.tapeFeed(PrintTapeOperation.FeedAndCut)
                            }
                        ),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id =  when (viewModel.printerConnectStatus.stateValue) {
                            PrinterConnectStatus.Connect -> R.drawable.printer_feedcut
                            else -> R.drawable.printer_feedcut_disabled }),
                        contentDescription = "",
                        modifier = Modifier.padding(start = 25.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
                    )

                    Text(
                        text = TextUtils2.getLocalizedString("printer_setting_tape_cut", context),
                        modifier = Modifier,
                        style = TextStyle.fromType(TextStyleType.MenuRowItemName, viewModel.printerConnectStatus.stateValue == PrinterConnectStatus.Connect))
                }
                drawDivider(thickness = 0.5f)
            }
        }
        // Drawn after the settings column, so whatever TapeFeedStatus renders appears on top of
        // the rows.
        TapeFeedStatus(viewModel = viewModel)
        //イメージ破棄ダイアログの描画
        showDisposeDialog(
            isDispose = viewModel.isDisposeLabel,
            onConfirm = { viewModel.sendCustomUtiState(State.DiscardOk, viewModel.javaClass.simpleName) },
            onDismiss = { viewModel.sendCustomUtiState(State.DiscardCancel, viewModel.javaClass.simpleName) }
        )

        // エラー通知ダイアログ表示
        when (viewModel.applicationError.stateValue) {
            // This branch matches only when the current error equals a PermissionDeniedError built
            // with the same location message key that the permission callback raises; only that
            // dialog wires its negative button to open the settings.
            PrintError.PermissionDenied(
                "common_permission_message_location") -> {
                MessageDialog(
                    type = viewModel.applicationError,
                    onNegative = { RuntimePermissionUtil.gotoSettings(context) },
                    viewModel = viewModel
                )
            }
            else -> {
                // Every other error value, including a cleared one, goes to the default dialog,
                // which is given the same applicationError control.
                MessageDialog(
                    type = viewModel.applicationError,
                    viewModel = viewModel
                )
            }
        }

        // The sub-view is shown only while the link is PrinterConnect; any other link sets the
        // target to false, and the slide-out animation then runs.
        visibleState.targetState = when (viewModel.navigationLink.stateValue as NavigationLinks) {
            NavigationLinks.PrinterConnect -> true
            else -> false
        }
        // The slide-in runs only once ApplicationData.fontReceived is true; before that the
        // sub-view appears with no enter transition, while the exit always slides out by the
        // screen width.
        AnimatedVisibility(
            visibleState = visibleState,
            enter = if (ApplicationData.fontReceived) slideInHorizontally else EnterTransition.None,
            exit = slideOutHorizontally
        ) {
            // printerConnectView holds either a composable lambda or null; when it is null, the
            // visible container stays empty instead of failing.
            val contents = viewModel.printerConnectView.stateValue as (@Composable () -> Unit)?
            if (contents == null) return@AnimatedVisibility
            contents()
        }

    }
}
