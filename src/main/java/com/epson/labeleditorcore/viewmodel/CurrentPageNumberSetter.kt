/*
 * Callback that stores a given index as the view model's current page number.
 */
package com.epson.labeleditorcore.viewmodel

internal class CurrentPageNumberSetter(
    private val viewModel: ViewModelBase,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        viewModel.currentPageNumber.value = index
    }
}
