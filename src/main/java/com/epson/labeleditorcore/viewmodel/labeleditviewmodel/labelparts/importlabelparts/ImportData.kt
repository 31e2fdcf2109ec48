/*
 * Keeps one imported file's rows split both by comma and by tab. convertedData points at whichever
 * split is active, and separatedType records which one that is. setConvertedData waits 200 ms and
 * then switches convertedData to the other split on the main thread. On the main thread it
 * then flips separatedType through changeSeparatedType and calls loadEnd. A None type means no
 * separator applies, and both methods leave everything unchanged in that case.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts

import android.os.Handler
import android.os.Looper
import com.epson.labeleditorcore.common.util.Published
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

data class ImportData(
    val name: String = "",
    var convertedData: MutableList<MutableList<String>> = ArrayList(),
    val convertedDataComma: MutableList<MutableList<String>> = ArrayList(),
    val convertedDataTab: MutableList<MutableList<String>> = ArrayList(),
    val separatedType: Published<SeparatedType> = Published(SeparatedType.None),
    val hasData: Published<Boolean> = Published(false)
) {

    /**
     * Toggles between Comma and Tab; None returns early and stays None.
     */
    fun changeSeparatedType() {
        val separatedType = when (this.separatedType.value) {
            SeparatedType.None -> return
            SeparatedType.Comma -> SeparatedType.Tab
            SeparatedType.Tab -> SeparatedType.Comma
        }
        this.separatedType.value = separatedType
    }

    fun setConvertedData(loadEnd: () -> Unit) {
        if (this.separatedType.value == SeparatedType.None) {
            return
        }

        val handler = Handler(Looper.getMainLooper())

        // Switch the data to the other separator, then update the type, both on the main thread
        handler.postDelayed({
            CoroutineScope(Dispatchers.Main.immediate).launch {
                val separatedType = if (this@ImportData.separatedType.value == SeparatedType.Comma) {
                    SeparatedType.Tab
                } else {
                    SeparatedType.Comma
                }

                // Picks the split that matches the new type before separatedType itself is updated
                // on the main thread.
                convertedData =
                    if (separatedType == SeparatedType.Comma) {
                        convertedDataComma
                    } else {
                        convertedDataTab
                    }

                CoroutineScope(Dispatchers.Main.immediate).launch {
                    changeSeparatedType()

                    loadEnd()
                }
            }
        }, 200)
    }
}
