/*
 * Draws one row of a lazy font list: a divider, the font name rendered in its own typeface, and a
 * check mark at the end when that font is the binder's current font. Tapping the row runs
 * TextItemSelectAction with the row's font name. The class is itself the item lambda, so one
 * instance serves every index.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.Typeface
import androidx.compose.ui.unit.Dp

import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.extension.TextStyleType
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel

import com.epson.labeleditorcore.common.extension.fromType
import app.ui.CheckCircleIcon
import app.ui.drawDivider
import ui.clickable.clickableNoRipple

/**
 * fontNames supplies the rows by index; padding sets the horizontal inset of the text and the
 * check mark, and half of it insets the divider.
 */
class TextFontItemContent(
    val fontNames: List<String>,
    val padding: Dp,
    val viewModel: LabelEditViewModel,
    val menuState: TextPartsBinder,
    val verticalPadding: Dp,
) {
    @Composable
    operator fun invoke(lazyItem: LazyItemScope, index: Int) {
        // index must lie within fontNames, otherwise the list lookup throws
        // IndexOutOfBoundsException.
        val font = fontNames[index]
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            drawDivider(modifier = Modifier.padding(horizontal = padding / 2))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(unbounded = true)
                    .clickableNoRipple(onClick = TextItemSelectAction(viewModel, menuState, font)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Looks up the typeface by font name so that each name is shown in its own face.
                val selectedFont = ApplicationData.fontManager.createTypeface(
                    font,
                    false,
                    false
                )
                val fontTypeface = FontFamily(Typeface(selectedFont))
                Text(
                    text = font,
                    modifier = Modifier
                        .padding(horizontal = padding, vertical = verticalPadding),
                    fontFamily = fontTypeface,
                    style = TextStyle.fromType(TextStyleType.FontSelectMenuText)
                )
                // The weighted spacer takes the leftover width, pushing the check mark to the
                // row's end.
                Spacer(modifier = Modifier.weight(1.0f))
                // Mark the font that is currently selected
                if (menuState.fontName.getStateValue() == font) {
                    CheckCircleIcon(
                        selected = true,
                        modifier = Modifier
                            .padding(end = padding)
                            .size(
                                Constants.Sizes.checkMark.width,
                                Constants.Sizes.checkMark.height
                            )
                    )
                }
            }
        }
    }
}
