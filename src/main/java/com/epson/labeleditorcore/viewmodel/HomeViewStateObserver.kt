/*
 * Watches home view state changes, and when the state becomes IdleLicenseToSendLog it moves on to
 * SendLogCheck by itself.
 */
package com.epson.labeleditorcore.viewmodel

import android.os.Handler
import android.os.Looper

import com.epson.labeleditorcore.common.util.Published

internal object HomeViewStateObserver : Function3<HomeViewState, HomeViewState, Published<HomeViewState>, Unit> {
    override fun invoke(state: HomeViewState, previousState: HomeViewState, self: Published<HomeViewState>) {
        // ライセンス画面からログ送信確認表示には移行する
        if (state == HomeViewState.IdleLicenseToSendLog) {
            // The switch runs on the main looper 500 ms later, so the idle state holds briefly
            // first.
            Handler(Looper.getMainLooper()).postDelayed({ self.value = HomeViewState.SendLogCheck },500)
        }
    }
}
