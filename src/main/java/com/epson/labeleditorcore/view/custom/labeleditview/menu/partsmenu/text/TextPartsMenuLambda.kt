/*
 * Holds the arguments for one ToggleIconButton so the composable call can be stored and made
 * later. Each invoke passes the same modifier, enable flag, index, checked state and click handler
 * unchanged.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class TextPartsMenuLambda(private val modifier: Modifier, private val enable: Boolean, private val index: Int, private val checked: Boolean, private val onClick: () -> Unit){
    @Composable
    operator fun invoke() {
        ToggleIconButton(modifier = modifier, enabled = enable, iconRes = index, selected = checked, onClick = onClick)
    }
}
