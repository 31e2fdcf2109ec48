/*
 * A function object that returns Unit and has no effect.
 */
package com.epson.labeleditorcore.viewmodel

object SaveLocalSuccessAction : () -> Unit {
    override fun invoke() = Unit
}
