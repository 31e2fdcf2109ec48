/*
 * Holds one observable value and wraps every assignment with callbacks: willSet sees the old and
 * new values before the value is stored, and didSet runs afterwards with the stored value, the old
 * value and the holder itself.
 */
package com.epson.labeleditorcore.common.util

import a2.D
import androidx.compose.runtime.Composable
import androidx.lifecycle.LiveData
import androidx.lifecycle.r_2

class OptionalPublished<T>(
    initial: T,
    private val willSet: (T, T) -> Unit = { _, _ -> },
    private val didSet: (T, T, OptionalPublished<T>) -> Unit = { _, _, _ -> },
    saveKey: String?
) {
    private val saveInstanceKey: String = saveKey ?: ""

    private val _mutableLiveData = r_2(initial)
    private val liveData: LiveData<T> = _mutableLiveData

    private fun set(value: T) {
        val oldValue = this.value
        val newValue = value
        willSet(oldValue, newValue)
        // After storing, didSet receives the current value first and the old value second, the
        // reverse of willSet's order.
        _mutableLiveData.j(value)
        // 設定後の値と設定前の値を通知する
        didSet(this.value, oldValue, this)
    }

    var value: T
        get() = liveData.d()
        set(value) = set(value)

    // stateValue can only be read from a composable function.
    val stateValue: T
        @Composable
        @JvmName("getStateValue")
        get() = D(liveData).value
}
