/*
 * Sends the DiscardOk state, addressed to the label-edit screen's view model name.
 */
package com.epson.labeleditorcore.viewmodel

import com.epson.labeleditorcore.driver.State

private suspend fun HomeViewModel.sendDiscardOkState() {
    this.sendCustomUtiState(State.DiscardOk, NavigationLinks.LabelEdit.viewModelName)
}
