/*
 * Holds one observable value and wraps every assignment with callbacks: willSet sees the old and
 * new values before the value is stored, and didSet runs afterwards with the stored value, the old
 * value and the holder itself.
 */
package com.epson.labeleditorcore.common.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class OptionalPublished<T>(
    initial: T,
    private val willSet: (T, T) -> Unit = { _, _ -> },
    private val didSet: (T, T, OptionalPublished<T>) -> Unit = { _, _, _ -> },
    saveKey: String?
) {
    private val saveInstanceKey: String = saveKey ?: ""

    private val _mutableLiveData = MutableLiveData(initial)
    private val liveData: LiveData<T> = _mutableLiveData

    private fun set(value: T) {
        val oldValue = this.value
        val newValue = value
        willSet(oldValue, newValue)
        // After storing, didSet receives the current value first and the old value second, the
        // reverse of willSet's order.
        _mutableLiveData.value = value
        // 設定後の値と設定前の値を通知する
        didSet(this.value, oldValue, this)
    }

    var value: T
        @Suppress("UNCHECKED_CAST") get() = liveData.value as T
        set(value) = set(value)

    // stateValue can only be read from a composable function.
    val stateValue: T
        @Composable
        @JvmName("getStateValue")
        get() = liveData.observeAsState().value as T
}
