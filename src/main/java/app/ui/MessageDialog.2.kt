/*
 * Shows a modal dialog for the PrintError held in a Published value, and draws nothing while that
 * error has no alert. The alert title is always localized, while the message is localized or used
 * verbatim depending on the error kind. The callbacks are paired with the error and view model
 * into toolbar buttons below a weighted, scrolling text area.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.printer.error.PrintError
import com.epson.labeleditorcore.common.extension.fromType
import app.surface.SurfaceColors
import app.text.TextUtils2.Companion.getLocalizedString
import ui.clickable.clickableNoRipple
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.viewmodel.ViewModelBase

/**
 * When callers omit them, the button texts default to localized OK and Cancel strings looked up
 * with LocalContext.current.
 */
@Composable fun MessageDialog(type: Published<PrintError>,
			   height: Float = 230F,
			   onPositive: () -> Unit = {},
			   positiveText: String = getLocalizedString("common_ok", LocalContext.current),
			   onNegative: (() -> Unit)? = null,
			   negativeText: String = getLocalizedString("common_cancel", LocalContext.current),
			   viewModel: ViewModelBase)
{
	val scrollState = rememberScrollState()

	// The scroll state is remembered before this check, so it stays in composition while no alert
	// is shown.
	if (type.stateValue.hasError())
	{
		// Get the app context
		val context = LocalContext.current

		val title = getLocalizedString(type.stateValue.toAlert().title, context)

		// Tape width messages are shown as they are, the others are localized
		val object1 = type.stateValue
		val message = if (object1 is PrintError.PrintTapeWidthError || object1 is PrintError.ConnectTapeWidthError)
		{
			type.stateValue.toAlert().message
		}
		else
		{
			getLocalizedString(type.stateValue.toAlert().message, context)
		}

		// The negative button, when given, is added first and the positive one always last, giving
		// Cancel then OK, or only OK.
		var buttons: MutableList<ButtonContent> = mutableListOf()

		if (onNegative != null)
		{
			buttons.add(ButtonContent(
				text = negativeText,
				action = ViewModelRegistrar(onNegative, type, viewModel),
				color = SurfaceColors.button))
		}

		buttons.add(ButtonContent(
			text = positiveText,
			action = ViewModelActivator(onPositive, type, viewModel),
			color = SurfaceColors.button))

		Column(Modifier
			.fillMaxSize()
			.background(SurfaceColors.scrim)
			.clickableNoRipple(),
			verticalArrangement = Arrangement.Center)
		{
			// Height comes before padding, so the 8dp padding is taken from inside the given
			// height; the default 230 leaves 214dp for text and buttons.
			Column(Modifier
				.height(height.dp)
				.padding(8.dp)
				.background(SurfaceColors.dialogBackground, RoundedCornerShape(20.dp)))
			{
				// The weight gives the text area whatever height the button bar leaves, and a long
				// message scrolls inside it.
				Column(Modifier
					.weight(1f)
					.padding(Constants.Dimens.dialogPadding),
					horizontalAlignment = Alignment.CenterHorizontally)
				{
					Text(title,
								   style = TextStyle.fromType(TextStyleType.ModalTitle),
								   modifier = Modifier
                                       .padding(top = 4.dp))

					drawDivider(modifier = Modifier.padding(vertical = 8.dp))
					Text(message,
						style = TextStyle.fromType(TextStyleType.ErrorText),
						modifier = Modifier
							.padding(top = 8.dp)
							.verticalScroll(scrollState),
						textAlign = TextAlign.Center)
				}

				// Only the bottom corners are rounded, so the bar matches the card's 20dp corners.
				renderToolbarButtons(buttons.toList(),
					SurfaceColors.panel,
					SurfaceColors.panelContent,
					TextStyleType.PopupToolBar,
					50F,
					RoundedCornerShape(bottomEnd = 20.dp, bottomStart = 20.dp))
			}
		}
	}
}
