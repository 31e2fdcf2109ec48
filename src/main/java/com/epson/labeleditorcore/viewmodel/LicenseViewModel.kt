/*
 * Backs the license screen. onStart points ApplicationData.customUtiNoticeRefreshed at this
 * instance and sets fontReceived, so a later customUtiNotice ends in customUtiNoticeLocal. That
 * method clears isNavigationActive and sends DiscardOk toward the Home view model.
 */
package com.epson.labeleditorcore.viewmodel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.driver.State
import com.epson.labeleditorcore.entity.TapeLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LicenseViewModel(
        context: Context, savedStateHandle: SavedStateHandle,val isNavigationActive: Published<Boolean>
) : ViewModelBase(context, savedStateHandle, navigationLink = NavigationLinks.License) {
    override fun completionUrl(tapeLabel: TapeLabel?) {
        tapeLabel?.run {
            // ラベルデータ更新
            ApplicationData.tapeLabel = tapeLabel
            // Only runs when tapeLabel is non-null; the label is stored first, then the flag is
            // cleared on the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                isNavigationActive.value = false
            }
        }
    }

    override fun onStart() {
        ApplicationData.customUtiNoticeRefreshed = {customUtiNoticeLocal(it)}
        ApplicationData.fontReceived = true
    }

    override fun customUtiNotice(state: State) {
        // Goes through the shared callback instead of calling customUtiNoticeLocal directly, so it
        // reaches this instance only after onStart has assigned it.
        ApplicationData.customUtiNoticeRefreshed.invoke(state)
    }

    private fun customUtiNoticeLocal(state: State) {
        CoroutineScope(Dispatchers.Main).launch {
            isNavigationActive.value = false
        }

        sendCustomUtiState(State.DiscardOk, NavigationLinks.Home.viewModelName)
    }
}
