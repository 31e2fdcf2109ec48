/*
 * Draws a full-screen overlay with a centered card that shows an optional title, an optional
 * message and a progress animation, and a cancel text when cancelling is possible. The whole
 * layout comes from the four parameters on each recomposition. The 200dp card height is split
 * between a 60% text area and a 30% cancel row.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.epson.labeleditorcore.common.extension.fromType
import com.epson.labeleditorcore.common.extension.fromAttributes
import app.surface.SurfaceColors
import app.text.TextUtils2.Companion.getLocalizedString
import ui.clickable.clickableNoRipple
import ui.clickable.clickableWithEnabled
import com.epson.labeleditorcore.common.extension.TextStyleType

@Composable
fun PrintProgressDialog(title: String?, message: String?, progress: Boolean, onCancel: (() -> Unit)?)
{
	// Get the app context
	val context = LocalContext.current

	// Card height; the text area and the cancel row take fixed shares of it
	val dialogHeight = 200f

	// The backdrop covers the whole screen behind the card and carries the no-ripple click
	// modifier.
	Box(Modifier
		.fillMaxSize()
		.background(Color.Transparent) // read from the minified name: a guess
		.clickableNoRipple(),
		contentAlignment = Alignment.CenterEnd)
	{
		Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center)
		{
			// Padding comes before height, so it is an outer margin and the card itself stays
			// 200dp tall; with spacedBy and CenterVertically, the 120dp text area, a 10dp gap and
			// the 60dp cancel row (190dp) sit centered in it.
			Column(Modifier
				.padding(8.dp)
				.fillMaxWidth()
				.height(dialogHeight.dp)
				.clip(RoundedCornerShape(20.dp))
				.background(SurfaceColors.panel.copy(alpha = 0.99f)),
				verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
				horizontalAlignment = Alignment.CenterHorizontally)
			{
				Column(Modifier
					.fillMaxWidth()
					.height((0.6 * dialogHeight).dp),
					horizontalAlignment = Alignment.CenterHorizontally)
				{
					if (title != null)
					{
						Text(text = title, modifier = Modifier
								.padding(top = 4.dp),
							style = TextStyle.fromType(TextStyleType.PrintProgress))
					}
					// The two equal weights split the space left below the title, so the message
					// and animation sit midway between the title and the bottom of the 120dp area.
					Spacer(modifier = Modifier.weight(1f))

					if (message != null)
					{
						Text(text = message,
							modifier = Modifier
								.padding(top = 4.dp),
							style = TextStyle.fromType(TextStyleType.PrintProgress))
					}
					// The animation is always composed; only its running flag follows progress.
					LoadingIndicator(progress, Modifier)
					Spacer(modifier = Modifier.weight(1f))
				}

				if (onCancel != null)
				{
					// The cancel row appears only when there is a handler and progress is true;
					// otherwise it is left out and the text area is centered alone in the card.
					if (progress)
					{
						Box(Modifier
							.fillMaxWidth()
							.height((dialogHeight * 0.3).dp),
							contentAlignment = Alignment.CenterEnd)
						{
							Text(text = getLocalizedString("common_cancel", context),
								modifier = Modifier.clickableWithEnabled(onClick = { onCancel() }),
								style = TextStyle.fromAttributes(TextStyleType.Default.fontSize, Color.Green, FontWeight.Bold)) // read from the minified name: a guess
						}
					}
				}
			}
		}
	}
}
