/*
 * Draws the settings drawer as one full-height column. It stacks a status-bar spacer, an
 * application title block, a settings section (language, measurement unit, usage-info consent) and
 * a support section (how-to video, licenses, privacy statement), with a divider after each block.
 * All mutable state lives in HomeViewModel: the unit picker receives viewModel.unit, the consent
 * switch reads and writes isSendLogAgree, and plain rows either call viewModel.navigation with a
 * NavigationLinks target or open an external address through LocalUriHandler. Every label is
 * looked up by string id through TextUtils.getLocalizedString with the current Context.
 */
package app.home

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.util.SupportedUnit
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.driver.PlistName
import com.epson.labeleditorcore.viewmodel.HomeViewModel
import com.epson.labeleditorcore.viewmodel.HomeViewState
import com.epson.labeleditorcore.viewmodel.NavigationLinks
import com.epson.lwprint.sdk.formdata.PlistParser
import com.epson.labeleditormobile.R
import app.text.TextUtils2 as TextUtils
import app.ui.PickerItem
import app.ui.showSelectionPicker
import app.ui.Switch as AppSwitch
import logging.AppLogger
import app.theme.DrawerBackground
import app.theme.DrawerItemBackground
import ui.clickable.clickableNoRipple
import java.io.IOException
import java.util.Locale

/**
 * Holds no state of its own. Everything it shows or changes comes from viewModel, so recomposition
 * follows whatever state objects the view model exposes.
 */
@Composable
fun SettingsScreen(
    viewModel: HomeViewModel,
    modifier: Modifier = Modifier
) {
    // The context is read once per composition. It feeds the status-bar height and every localized
    // string lookup below, including those made later inside click lambdas.
    val context = LocalContext.current
    // The URI handler is shared by the how-to video row and the privacy row, the only two rows
    // that leave the app instead of navigating.
    val uriHandler = LocalUriHandler.current

    // The column paints DrawerBackground over the whole drawer. Item rows paint
    // DrawerItemBackground on top, while section headers leave this colour showing, which sets
    // them apart visually.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(DrawerBackground)
            .clickableNoRipple(),
        horizontalAlignment = Alignment.Start
    ) {
        // Area under the status bar, with a divider at its bottom
        Column(
            Modifier
                .fillMaxWidth()
                .height((ScreenUtil.getStatusBarHeight(context) + 44f).dp),
            verticalArrangement = Arrangement.Bottom
        ) {
            // The column above is the status-bar height, treated as dp, plus 44. With a 24 dp
            // status bar it is 68 dp tall. Arrangement.Bottom pushes this divider to its lowest
            // edge.
            Divider(modifier = Modifier)
        }

        // wrapContentHeight lets this block grow to fit its three stacked texts instead of using
        // the fixed 50 dp height of the rows below.
        Box(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(DrawerItemBackground),
            contentAlignment = Alignment.Center
        ) {
            Column {
                // wrapContentWidth(unbounded = true) measures the text without the parent's
                // maximum width. A long title therefore stays on one line and is centred, rather
                // than wrapping.
                Text(
                    text = "Acme Label Editor Mobile",
                    modifier = Modifier
                        .padding(Constants.DesignTokens.applicationDrawerTitleTextPadding)
                        .wrapContentWidth(unbounded = true),
                    style = TextStyle.fromType(TextStyleType.DrawerApplicationTitle)
                )
                // The version line joins a fixed English prefix with Constants.VERSION.
                // Unlike the menu rows, it is not localized.
                Text(
                    text = "Version " + Constants.VERSION,
                    modifier = Modifier
                        .padding(Constants.DesignTokens.applicationDrawerVersionTextPadding)
                        .wrapContentWidth(unbounded = true),
                    style = TextStyle.fromType(TextStyleType.DrawerApplicationDetail)
                )
                // This line is a fixed literal with no localization lookup, so it reads the same
                // in every language.
                Text(
                    text = "(C) Acme Ltd. 2022.",
                    modifier = Modifier
                        .padding(Constants.DesignTokens.applicationDrawerRightsTextPadding)
                        .wrapContentWidth(unbounded = true),
                    style = TextStyle.fromType(TextStyleType.DrawerApplicationDetail)
                )
            }
        }
        Divider(modifier = Modifier)

        // This header row has no DrawerItemBackground and no click handler, so it acts only as a
        // section title.
        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = TextUtils.getLocalizedString(key = "setting_menu_title", context = context),
                modifier = Modifier
                    .padding(Constants.DesignTokens.applicationDrawerItemTextPadding)
                    .wrapContentWidth(unbounded = true),
                style = TextStyle.fromType(TextStyleType.DrawerSupportTitle)
            )
        }
        Divider(modifier = Modifier)

        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(DrawerItemBackground)
                .clickableNoRipple {
                    // Tapping the language row only reports NavigationLinks.Language to the view
                    // model. Any screen change is left to the view model.
                    viewModel.navigation(NavigationLinks.Language)
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = TextUtils.getLocalizedString(key = "setting_menu_language", context = context),
                modifier = Modifier
                    .padding(Constants.DesignTokens.applicationDrawerItemTextPadding)
                    .wrapContentWidth(unbounded = true),
                style = TextStyle.fromType(TextStyleType.Default)
            )
        }
        Divider(modifier = Modifier)

        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(DrawerItemBackground),
            contentAlignment = Alignment.TopCenter
        ) {
            // The Row fills the 50 dp height and centres its children vertically. The padding is
            // the same token the plain text rows use, so labels line up across rows.
            Row(
                Modifier
                    .fillMaxHeight()
                    .padding(Constants.DesignTokens.applicationDrawerItemTextPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = TextUtils.getLocalizedString(key = "setting_menu_unit", context = context),
                    modifier = Modifier.wrapContentWidth(unbounded = true),
                    style = TextStyle.fromType(TextStyleType.Default)
                )
                // The weighted Spacer takes all leftover width, which pushes the picker to the
                // row's right edge whatever the label length.
                Spacer(modifier = Modifier.weight(1f, fill = true))

                // The picker gets viewModel.unit as its state and two PickerItems, millimetres
                // first and inches second. Each item pairs a localized label with the
                // SupportedUnit value it stands for.
                showSelectionPicker(
                    modifier = Modifier.size(
                        Constants.DesignTokens.applicationDrawerUnitPickerSize.width,
                        Constants.DesignTokens.applicationDrawerUnitPickerSize.height
                    ),
                    selection = viewModel.unit,
                    PickerItem(
                        text = TextUtils.getLocalizedString(
                            key = "setting_menu_unit_mm",
                            context = context
                        ),
                        SupportedUnit.mm
                    ),
                    PickerItem(
                        text = TextUtils.getLocalizedString(
                            key = "setting_menu_unit_inch",
                            context = context
                        ),
                        SupportedUnit.inch
                    )
                )
            }
        }
        Divider(modifier = Modifier)

        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(DrawerItemBackground),
            contentAlignment = Alignment.TopCenter
        ) {
            Row(
                Modifier
                    .fillMaxHeight()
                    .padding(Constants.DesignTokens.applicationDrawerItemTextPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = TextUtils.getLocalizedString(
                        key = "setting_menu_send_usage_info",
                        context = context
                    ),
                    modifier = Modifier.wrapContentWidth(unbounded = true),
                    style = TextStyle.fromType(TextStyleType.Default)
                )
                Spacer(modifier = Modifier.weight(1f, fill = true))
                // Switching on sets isSendLogAgree to true and moves homeViewState to
                // SendLogCheck, without calling setSendLogAgree. Switching off sets the value to
                // false and calls setSendLogAgree(false) at once. The value is written before
                // branching, so the switch shows its new position either way.
                AppSwitch(
                    checked = viewModel.isSendLogAgree.getStateValue(),
                    onCheckedChange = {
                        viewModel.isSendLogAgree.value = it
                        if (it) {
                            viewModel.homeViewState.value = HomeViewState.SendLogCheck
                        } else {
                            viewModel.setSendLogAgree(false)
                        }
                    })
            }
        }
        Divider(modifier = Modifier)

        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.Center
        ) {
            // The explicit FontWeight.Bold is passed alongside the DrawerSupportTitle style. It
            // makes this header bold even though the settings header uses the same style without
            // it.
            Text(
                text = TextUtils.getLocalizedString(key = "support_menu_title", context = context),
                modifier = Modifier
                    .padding(Constants.DesignTokens.applicationDrawerItemTextPadding)
                    .wrapContentWidth(unbounded = true),
                fontWeight = FontWeight.Bold,
                style = TextStyle.fromType(TextStyleType.DrawerSupportTitle)
            )
        }
        Divider(modifier = Modifier)

        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(DrawerItemBackground)
                .clickableNoRipple {
                    // Build the how-to video URL from the server plist and open it
                    val language = Locale.getDefault().language
                    // The language and country are read when the row is tapped, not during
                    // composition, so a locale change is picked up on the next tap.
                    val country = Locale.getDefault().country
                    // The format fills in the platform API level. On SDK 33 this yields
                    // "ARDAPI_1.0.33".
                    val systemVersion = String.format(Locale.ROOT, "ARDAPI_1.0.%d", Build.VERSION.SDK_INT)
                    // The plist is read from the app's bundled assets under the name given by
                    // PlistName.Server.rawValue.
                    val plistName = PlistName.Server.rawValue
                    val plist = try {
                        val stream = context.resources.assets.open(plistName)
                        // If the parse result is not a map, it is turned into an IOException. That
                        // lets a wrong shape and a failed read share the single catch below.
                        val data =
                            PlistParser.parse(stream, true) as? HashMap<*, *> ?: throw IOException()
                        stream.close()
                        data
                    } catch (e: IOException) {
                        // On any IOException the exception is logged and plist becomes null, so
                        // the tap ends without opening anything.
                        AppLogger.d(e)
                        null
                    }
                    var url: String? = null
                    if (plist == null) {
                        AppLogger.log("How to Video not open")
                    } else {
                        // The "how to Video" entry must be a String format. Its placeholders are
                        // filled in order with language, country and systemVersion. For an en_US
                        // device on SDK 33, the arguments are "en", "US" and "ARDAPI_1.0.33".
                        val format = plist["how to Video"] as? String
                        if (format == null) {
                            AppLogger.log("How to Video not open")
                        } else {
                            url = String.format(format, language, country, systemVersion)
                        }
                    }
                    // Every failure path above leaves url null. Only a successfully formatted
                    // address is logged and handed to the URI handler.
                    if (url == null) {
                        AppLogger.log("How to Video not open")
                    } else {
                        AppLogger.log(url)
                        uriHandler.openUri(url)
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                Modifier
                    .fillMaxHeight()
                    .padding(Constants.DesignTokens.applicationDrawerItemTextPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = TextUtils.getLocalizedString(key = "support_menu_howtouse", context = context),
                    modifier = Modifier.wrapContentWidth(unbounded = true),
                    style = TextStyle.fromType(TextStyleType.Default)
                )
                Spacer(modifier = Modifier.weight(1f, fill = true))
                // The external-link icon sits at the right edge after the Spacer and has an empty
                // content description.
                Image(
                    painter = painterResource(id = R.drawable.top_external_link),
                    contentDescription = "",
                    modifier = Modifier
                )
            }
        }
        Divider(modifier = Modifier)

        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(DrawerItemBackground)
                .clickableNoRipple {
                    // Like the language row, tapping here only reports NavigationLinks.License to
                    // the view model.
                    viewModel.navigation(NavigationLinks.License)
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = TextUtils.getLocalizedString(key = "support_menu_license", context = context),
                modifier = Modifier
                    .padding(Constants.DesignTokens.applicationDrawerItemTextPadding)
                    .wrapContentWidth(unbounded = true),
                style = TextStyle.fromType(TextStyleType.Default)
            )
        }
        Divider(modifier = Modifier)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(DrawerItemBackground)
                .clickableNoRipple {
                    // The privacy address comes from the localized strings, so each language can
                    // point to a different page. It is looked up again on every tap.
                    val url = TextUtils.getLocalizedString(
                        key = "url_privacy_statement",
                        context = context
                    )
                    uriHandler.openUri(url)
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                Modifier
                    .fillMaxHeight()
                    .padding(Constants.DesignTokens.applicationDrawerItemTextPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unlike the other rows, the label itself takes weight(1f) and there is no Spacer.
                // maxLines = 1 with Ellipsis cuts a long label short, so the icon always keeps its
                // room.
                Text(
                    text = TextUtils.getLocalizedString(
                        key = "support_menu_privacy",
                        context = context
                    ),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle.fromType(TextStyleType.Default)
                )
                Image(
                    painter = painterResource(id = R.drawable.top_external_link),
                    contentDescription = "",
                    modifier = Modifier
                )
            }
        }
        // The closing divider marks the end of the last support row. Any space below stays filled
        // with DrawerBackground.
        Divider(modifier = Modifier)
    }
}
