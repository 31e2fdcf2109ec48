/*
 * Wraps a MutableLiveData so a value can be read, set with before and after callbacks, and
 * observed from Jetpack Compose, and can optionally keep it across sessions under a string key.
 * Building an instance with a non-empty key registers it in a per-type pointer map in the
 * companion, and each assignment through value copies the new value into the matching per-type
 * value map. save writes all value maps as one JSON array to SharedPreferences under the view
 * model name. load reads them back and pushes each entry into the instance registered under its
 * key through the value setter, so instances must exist before load runs or their saved entries are skipped.
 */
package com.epson.labeleditorcore.common.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.epson.labeleditorcore.viewmodel.SaveInstance
import com.squareup.moshi.Moshi
import json.AnyAdapterFactory
import logging.AppLogger

/**
 * (ja) LiveDataのMutableLiveDataの複雑な記述をラッピングします。
 *
 * @param initial 初期値です。
 * @param willSet （値が変更される前に呼ばれる処理を記述します。
 * @param didSet （値を変更した後に呼ばれる処理を記述します。
 * @param key （SharedPreferencesに保存する場合 nullable
 *
 *
 * (en) Wrap the complicated description of LiveData's MutableLiveData.
 *
 * @param initial Default value
 * @param willSet (Describe the processing to be called before a value is changed.
 * @param didSet (Describe the processing to be called after setting a value.
 * @param key (if you need save in SharedPreferences)
 */

class Published<T>(
    private val initial: T,
    private val willSet: ((old: T, new: T) -> Unit)? = null,
    private val didSet: ((new: T, old: T, ref: Published<T>) -> Unit)? = null,
    key: String? = null
) {

    //region ================================ [Companion] ================================
    companion object {
        /**
         * （保存したいデータをMapとして保持します。
         * プロパティにすることでオブジェクト間の共有が行えます。
         *
         *
         * (Retains the data you want to save as a map.
         * By making it a property, it can be shared between objects.
         */
        var mapValueBoolean: MutableMap<String, Boolean> = mutableMapOf()
        /**
         * Instances registered by key at construction, so load can find the object to update; a
         * second instance built with the same key replaces the first one here.
         */
        var mapPointerBoolean: MutableMap<String, Published<Boolean>> = mutableMapOf()

        /**
         * （保存したいデータをMapとして保持します。
         * プロパティにすることでオブジェクト間の共有が行えます。
         *
         *
         * (Retains the data you want to save as a map.
         * By making it a property, it can be shared between objects.
         */
        var mapValueInt: MutableMap<String, Int> = mutableMapOf()
        /**
         * Registered Int instances; load converts the saved number to Int before handing it to
         * them.
         */
        var mapPointerInt: MutableMap<String, Published<Int>> = mutableMapOf()

        /**
         * （保存したいデータをMapとして保持します。
         * プロパティにすることでオブジェクト間の共有が行えます。
         *
         *
         * (Retains the data you want to save as a map.
         * By making it a property, it can be shared between objects.
         */
        var mapValueFloat: MutableMap<String, Float> = mutableMapOf()
        var mapPointerFloat: MutableMap<String, Published<Float>> = mutableMapOf()

        /**
         * （保存したいデータをMapとして保持します。
         * プロパティにすることでオブジェクト間の共有が行えます。
         *
         *
         * (Retains the data you want to save as a map.
         * By making it a property, it can be shared between objects.
         */
        var mapValueDouble: MutableMap<String, Double> = mutableMapOf()
        var mapPointerDouble: MutableMap<String, Published<Double>> = mutableMapOf()

        /**
         * （保存したいデータをMapとして保持します。
         * プロパティにすることでオブジェクト間の共有が行えます。
         *
         *
         * (Retains the data you want to save as a map.
         * By making it a property, it can be shared between objects.
         */
        var mapValueString: MutableMap<String, String> = mutableMapOf()
        var mapPointerString: MutableMap<String, Published<String>> = mutableMapOf()

        /**
         * （保存したいデータをMapとして保持します。
         * プロパティにすることでオブジェクト間の共有が行えます。
         *
         *
         * (Retains the data you want to save as a map.
         * By making it a property, it can be shared between objects.
         */
        var mapValueRect: MutableMap<String, Rect> = mutableMapOf()
        var mapPointerRect: MutableMap<String, Published<Rect>> = mutableMapOf()

        /**
         * （保存したいデータをMapとして保持します。
         * プロパティにすることでオブジェクト間の共有が行えます。
         *
         *
         * (Retains the data you want to save as a map.
         * By making it a property, it can be shared between objects.
         */
        var mapValueSize: MutableMap<String, Size> = mutableMapOf()
        var mapPointerSize: MutableMap<String, Published<Size>> = mutableMapOf()

        /** Guards the value maps and mapValueList, which may be used from any thread. */
        private val mapLock = Any()

        /**
         * Holds the same map objects as the seven value vars, in a fixed order, and is what save
         * serializes. Whenever those vars are given new maps this list has to be rebuilt, as
         * mapReset does, or save keeps writing the old maps.
         */
        private var mapValueList: List<Map<String, Any>> = listOf(
            mapValueBoolean,
            mapValueInt,
            mapValueFloat,
            mapValueDouble,
            mapValueString,
            mapValueRect,
            mapValueSize
        )

        /**
         * （全てのSaveableViewModelの値をSharedPreferencesに保存します。
         *
         *
         * (Save the values of all SaveableViewModel in SharedPreferences.
         */
        fun save(saveInstance: SaveInstance) = synchronized(mapLock) {
            // A fresh Moshi instance with AnyAdapterFactory added is built on every call; nothing
            // is cached between saves.
            val moshi = Moshi.Builder().add(AnyAdapterFactory())
                .build()
            val jsonAdapter = moshi.adapter(List::class.java)
            // The whole list becomes one JSON array, one element per value map, each keyed by save
            // key.
            val json = jsonAdapter.toJson(mapValueList)
            val viewModelName = saveInstance.viewModelName
            // All view models share one preferences file, and each one's data lives under its own
            // entry named by viewModelName, so saving one view model overwrites only that entry.
            val sharedPref = saveInstance.context.getSharedPreferences("LabelEditorMobileSaveable",
                Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putString(viewModelName, json)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so save returns without waiting for the file.
            editor.apply()
        }

        /**
         * （全てのSaveableViewModelの値をSharedPreferenceから読み込み反映させます。
         *
         *
         * (Reads and reflects the values of all SaveableViewModel from SharedPreferences.
         */
        fun load(saveInstance: SaveInstance) {
            val sharedPref = saveInstance.context.getSharedPreferences("LabelEditorMobileSaveable",
                Context.MODE_PRIVATE
            )
            val viewModelName = saveInstance.viewModelName
            // A missing entry yields the "" default, which the next check treats the same as no
            // saved data.
            val json = sharedPref.getString(viewModelName, "")
            var list: List<Map<String, Any>>? = null
            if (!json.isNullOrEmpty()) {
                val moshi = Moshi.Builder().add(AnyAdapterFactory())
                    .build()
                // Reading uses the same Moshi setup as save so the stored text parses back into a
                // list of maps.
                val jsonAdapter = moshi.adapter(List::class.java)
                try {
                    // The unchecked cast trusts the stored shape; if parsing throws, the message
                    // is logged and list stays null.
                    list = jsonAdapter.fromJson(json) as List<Map<String, Any>>?
                } catch (ex: java.lang.Exception) {
                    AppLogger.logger.log(ex.localizedMessage)
                }
            }
            // With nothing saved or unreadable JSON, no instance is touched.
            if (list == null) return
            // The position of a map in the saved array is ignored; each entry is routed only by
            // looking its key up in the pointer maps, checked in the fixed order Boolean, Int,
            // Float, Double, String, Rect, Size, and the first hit wins. Keys with no registered
            // instance are dropped.
            for (map in list) {
                for (map1 in map) {
                    val key = map1.key
                    if (mapPointerBoolean[key] != null) {
                        // Anything other than the Boolean true, including a number or a string,
                        // becomes false.
                        mapPointerBoolean[key]!!.setValue(map1.value == true)
                    } else if (mapPointerInt[key] != null) {
                        // Numbers arrive as Double, as these casts assume, and are then converted;
                        // 3.0 becomes 3, and 2.9 becomes 2 because toInt truncates. A value that
                        // is not a Double throws ClassCastException here, outside the try block.
                        mapPointerInt[key]!!.setValue((map1.value as Double).toInt())
                    } else if (mapPointerFloat[key] != null) {
                        mapPointerFloat[key]!!.setValue((map1.value as Double).toFloat())
                    } else if (mapPointerDouble[key] != null) {
                        mapPointerDouble[key]!!.setValue(map1.value as Double)
                    } else if (mapPointerString[key] != null) {
                        mapPointerString[key]!!.setValue(map1.value as String)
                    } else if (mapPointerRect[key] != null) {
                        val value = map1.value as Map<String, Double>
                        // Rect is rebuilt from its four named fields, and a missing field falls
                        // back to 0, so {"left":1.0,"top":2.0} gives Rect(1f, 2f, 0f, 0f).
                        val rect = Rect(
                            (value["left"] ?: 0).toFloat(),
                            (value["top"] ?: 0).toFloat(),
                            (value["right"] ?: 0).toFloat(),
                            (value["bottom"] ?: 0).toFloat()
                        )
                        // The value setter is used, so restored values run willSet, didSet and
                        // the observers and are copied back into the value maps.
                        mapPointerRect[key]!!.setValue(rect)
                    } else if (mapPointerSize[key] != null) {
                        val value = map1.value as Map<String, Double>
                        // Size follows the same rule with width and height, and a missing one
                        // becomes 0.
                        val size = Size(
                            (value["width"] ?: 0).toFloat(),
                            (value["height"] ?: 0).toFloat()
                        )
                        mapPointerSize[key]!!.setValue(size)
                    }
                }
            }
        }

        /**
         * (Map をリセットします。
         * @param homeViewModelName (ホーム画面のViewModel名です。この名前を含むキーだけを残します。
         * @return Nothing
         *
         */
        fun mapReset(homeViewModelName: String) = synchronized(mapLock) {
            // Each value map is replaced by a new map holding only the entries whose key contains
            // homeViewModelName as a substring. With "Home", "HomeVM.flag" is kept and
            // "EditVM.flag" is dropped. An empty name keeps every entry, since every string
            // contains "". The pointer maps are left as they are.
            var map = mutableMapOf<String, Boolean>()
            for (pair in mapValueBoolean) {
                if(!pair.key.contains(homeViewModelName)) {
                    continue
                }
                map[pair.key] = pair.value
            }
            mapValueBoolean = map
            var mapInt = mutableMapOf<String, Int>()
            for (pair in mapValueInt) {
                if(!pair.key.contains(homeViewModelName)) {
                    continue
                }
                mapInt[pair.key] = pair.value
            }
            mapValueInt = mapInt
            var mapFloat = mutableMapOf<String, Float>()
            for (pair in mapValueFloat) {
                if(!pair.key.contains(homeViewModelName)) {
                    continue
                }
                mapFloat[pair.key] = pair.value
            }
            mapValueFloat = mapFloat
            var mapDouble = mutableMapOf<String, Double>()
            for (pair in mapValueDouble) {
                if(!pair.key.contains(homeViewModelName)) {
                    continue
                }
                mapDouble[pair.key] = pair.value
            }
            mapValueDouble = mapDouble
            var mapString = mutableMapOf<String, String>()
            for (pair in mapValueString) {
                if(!pair.key.contains(homeViewModelName)) {
                    continue
                }
                mapString[pair.key] = pair.value
            }
            mapValueString = mapString
            var mapRect = mutableMapOf<String, Rect>()
            for (pair in mapValueRect) {
                if(!pair.key.contains(homeViewModelName)) {
                    continue
                }
                mapRect[pair.key] = pair.value
            }
            mapValueRect = mapRect
            var mapSize = mutableMapOf<String, Size>()
            for (pair in mapValueSize) {
                if(!pair.key.contains(homeViewModelName)) {
                    continue
                }
                mapSize[pair.key] = pair.value
            }
            mapValueSize = mapSize
            // The list must be rebuilt because it still points at the maps that were just
            // replaced; without this, save would keep writing the pre-reset entries.
            mapValueList = listOf(
                mapValueBoolean,
                mapValueInt,
                mapValueFloat,
                mapValueDouble,
                mapValueString,
                mapValueRect,
                mapValueSize
            )
        }
    }
    //endregion

    //region ================================ [Variable] ================================
    /**
     * (保存用のキーです。未指定の場合は空文字です。
     */
    private val saveInstanceKey: String = key ?: ""

    /**
     * 値を設定します。
     * MutableLiveDataにおける`value`プロパティと同等です。
     *
     *
     *
     * (Set the value; equivalent to the `value` property of MutableLiveData.
     */
    var value: T
        get() = current ?: initial
        set(value) {
            // old is read through the getter, so if the LiveData holds null, willSet sees initial
            // as the old value.
            val old = this.value
            // willSet receives (old, new) while didSet receives (new, old, this), so the argument
            // order is reversed between the two callbacks.
            willSet?.invoke(old, value)
            publish(value)
            // this.value is re-read after the write, so didSet gets whatever the getter now
            // returns, which is initial if null was set.
            didSet?.invoke(this.value, old, this)

            // Only instances with a non-empty key are recorded. The value goes into the map for
            // its runtime type, so a value of any other type is only logged and never saved. The
            // initial value is not recorded, only assignments made through this setter.
            if(saveInstanceKey.isNotEmpty()) synchronized(mapLock) {
                when (value) {
                    is Boolean ->
                        mapValueBoolean[saveInstanceKey] = value
                    is Int ->
                        mapValueInt[saveInstanceKey] = value
                    is Float ->
                        mapValueFloat[saveInstanceKey] = value
                    is Double ->
                        mapValueDouble[saveInstanceKey] = value
                    is String ->
                        mapValueString[saveInstanceKey] = value
                    is Rect ->
                        mapValueRect[saveInstanceKey] = value
                    is Size ->
                        mapValueSize[saveInstanceKey] = value
                    else ->
                        AppLogger.logger.log(" set $saveInstanceKey: $value")
                }
            }
        }
    //endregion

    //region ============================== [LiveDataプロパティ] ==============================
    /**
     * (MutableLiveData
     *
     * @see androidx.lifecycle.MutableLiveData
     * @see androidx.lifecycle.LiveData
     */
    private val _mutableLiveData = MutableLiveData(initial)

    /**
     * (LiveData
     *
     * @see androidx.lifecycle.LiveData
     */
    private val liveData: LiveData<T> = _mutableLiveData

    /** (The value last set, read at once on any thread; the LiveData follows on the main thread. */
    @Volatile private var current: T = initial

    /**
     * (MutableLiveData.setValue must be called on the main thread; there active observers are
     * notified synchronously. From a timer or printer thread the LiveData takes the latest value
     * on the main thread.
     */
    private fun publish(value: T) {
        current = value
        if (Looper.getMainLooper().isCurrentThread) _mutableLiveData.value = value
        else Handler(Looper.getMainLooper()).post { _mutableLiveData.value = current }
    }

    //endregion

    //region ================================ [Func] ================================

    /**
     * (initブロック
     * 保存キーがある場合、自身を型ごとのMapに登録します。
     */
    init {
        // This block must stay after the _mutableLiveData and liveData declarations, because
        // Kotlin runs initializers in declaration order and this.value reads liveData.
        // Registration goes by the runtime type of the initial value, and a null initial matches
        // no branch, so that instance is only logged.
        if(saveInstanceKey.isNotEmpty()) {
            when (this.value) {
                is Boolean ->
                    mapPointerBoolean[saveInstanceKey] = this as Published<Boolean>
                is Int ->
                    mapPointerInt[saveInstanceKey] = this as Published<Int>
                is Float ->
                    mapPointerFloat[saveInstanceKey] = this as Published<Float>
                is Double ->
                    mapPointerDouble[saveInstanceKey] = this as Published<Double>
                is String ->
                    mapPointerString[saveInstanceKey] = this as Published<String>
                is Rect ->
                    mapPointerRect[saveInstanceKey] = this as Published<Rect>
                is Size ->
                    mapPointerSize[saveInstanceKey] = this as Published<Size>
                else ->
                    AppLogger.logger.log("init $saveInstanceKey: ${this.value}")
            }
        }
    }
    /**
     * (値を設定します。
     * 保存用のMapには反映しません。
     *
     *
     * @see androidx.lifecycle.MutableLiveData
     * @see androidx.lifecycle.LiveData
     * @see androidx.lifecycle.LiveData
     *
     * @see androidx.lifecycle.MutableLiveData.setValue
     * @see androidx.lifecycle.MutableLiveData.postValue
     *
     * @param value (設定する値
     *
     * @return Nothing
     *
     *
     * (Set the value without recording it in the save maps.
     *
     * @see androidx.lifecycle.MutableLiveData
     * @see androidx.lifecycle.LiveData
     * @see androidx.lifecycle.LiveData
     *
     * @see androidx.lifecycle.MutableLiveData.setValue
     * @see androidx.lifecycle.MutableLiveData.postValue
     *
     * @param value (Value to set)
     *
     * @return Nothing
     */
    fun fire(value: T) {
        // Runs the same steps as the value setter but skips recording into the value maps.
        val old = this.value
        willSet?.invoke(old, value)
        publish(value)
        didSet?.invoke(this.value, old, this)
    }

    /**
     * (Jetpack Composeで監視します。
     */
    @Composable
    fun getStateValue(): T {
        // observeAsState starts from the LiveData's current value and recomposes the caller on
        // each change, so it must be called during composition; a null value is shown as initial.
        return liveData.observeAsState().value ?: initial
    }

    /** (Callers that use the Java getter form, isLoading(), get this holder. */
    operator fun invoke(): Published<T> = this

    /** (The same as assigning value. */
    @JvmName("setValueFunction")
    fun setValue(value: T) {
        this.value = value
    }

    /** (The same as getStateValue, for callers that read it as a property. */
    val stateValue: T
        @Composable @JvmName("stateValueProperty") get() = getStateValue()
    //endregion
}

/** (Swift-style names: the value, a willSet that also gets the holder, and the save key. */
fun <T> Published(wrappedValue: T, willSet: (new: T, old: T, ref: Published<T>) -> Unit = { _, _, _ -> }, storeKey: String?): Published<T> {
    lateinit var published: Published<T>
    published = Published(wrappedValue, { old: T, new: T -> willSet(new, old, published) }, null, storeKey)
    return published
}

/** (The save key given as name, didSet as onChange. */
@JvmName("publishedWithName")
fun <T> Published(initialValue: T, onChange: ((new: T, old: T, ref: Published<T>) -> Unit)? = null, name: String?): Published<T> =
    Published(initialValue, null, onChange, name)

/** (didSet given as set; get is not used by any caller and only takes null. */
@JvmName("publishedWithSet")
fun <T> Published(initial: T, set: ((new: T, old: T, ref: Published<T>) -> Unit)?, get: Nothing?): Published<T> =
    Published(initial, null, set, null)

/** (didSet given as a trailing lambda. */
fun <T> Published(initial: T, change: (new: T, old: T, ref: Published<T>) -> Unit): Published<T> =
    Published(initial, null, change, null)
