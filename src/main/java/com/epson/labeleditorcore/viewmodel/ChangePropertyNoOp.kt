/*
 * A function object that does nothing when invoked and returns Unit.
 */
package com.epson.labeleditorcore.viewmodel

object ChangePropertyNoOp : () -> Unit {
    override fun invoke() = Unit
}
