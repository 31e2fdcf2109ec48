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
    initial: T? = null,
    private val willSet: ((T?, T?) -> Unit)? = null,
    private val didSet: ((T?, T?, OptionalPublished<T>) -> Unit)? = null,
    key: String? = null
) {
    private val saveInstanceKey: String = key ?: ""

    private val _mutableLiveData = MutableLiveData(initial)
    private val liveData: LiveData<T?> = _mutableLiveData

    private fun set(value: T?) {
        val oldValue = this.value
        val newValue = value
        willSet?.invoke(oldValue, newValue)
        // After storing, didSet receives the current value first and the old value second, the
        // reverse of willSet's order.
        _mutableLiveData.value = value
        // 設定後の値と設定前の値を通知する
        didSet?.invoke(this.value, oldValue, this)
    }

    var value: T?
        get() = liveData.value
        set(value) = set(value)

    // stateValue can only be read from a composable function.
    val stateValue: T?
        @Composable
        get() = liveData.observeAsState().value

    /** (The same as stateValue, for callers that call it as a function. */
    @Composable
    @JvmName("getStateValueFunction")
    fun getStateValue(): T? = stateValue
}

/** (The save key given as name. */
fun <T> OptionalPublished(initialValue: T?, name: String?): OptionalPublished<T> = OptionalPublished(initialValue, key = name)

