package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.text

/**
 * Wraps a plain lambda as a callable class; each invoke just runs the wrapped action.
 */
internal class InvokeFunctionAction(private val action: () -> Unit) : () -> Unit {
    override fun invoke() = this.action()
}
