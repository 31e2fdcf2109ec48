/*
 * Invoking this object does nothing beyond returning Unit.
 */
package com.epson.labeleditorcore.viewmodel

object SaveLocalCompleteAction : () -> Unit {
    override fun invoke() = Unit
}
