package livedata

import android.util.Log

/** Notes in the log which list was read at which index (CollectionHelper.getListItem). */
fun record(name: String, index: Int, list: List<*>) {
    Log.d("LiveDataState", "$name: index $index of ${list.size}")
}
