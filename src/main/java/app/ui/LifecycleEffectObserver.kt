/*
 * Relays lifecycle events to a composable by writing into a Compose state it reads. What state and
 * target mean depends on kind. Kind 0 casts them to a String state and a Context. Any other kind
 * casts them to a TextFieldValue state and a HomeViewModel, so callers must pass the matching pair
 * or the casts fail on the first event.
 */
package app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.epson.labeleditorcore.common.util.FileUtil
import com.epson.labeleditorcore.viewmodel.HomeViewModel

// kind 0 loads the licence text into the state on start; any other kind restores the search field on resume
class LifecycleEffectObserver(val state: MutableState<*>, val target: Any, val kind: Int) : LifecycleEventObserver {
    /**
     * The casts run on every event, before the event is checked. Events other than the one each
     * kind handles are ignored.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (this.kind) {
            0 -> {
                val licenseText = this.state as MutableState<String>
                val context = this.target as Context
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        val text = FileUtil.Companion.readFromLocalizedFile("License", context)
                        val preferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
                        preferences.edit()
                        // This runs on every ON_START, so coming back to the screen rereads the
                        // file. The appendix is added only when the stored License flag is true.
                        licenseText.value = text + if (preferences.getBoolean("License", false)) FileUtil.Companion.readFromFile("LicenseAppendix.txt", context) else ""
                    }
                    else -> {}
                }
            }
            else -> {
                val textFieldValueState = this.state as MutableState<TextFieldValue>
                val viewModel = this.target as HomeViewModel
                when (event) {
                    // A value kept in the view model wins. For search text "abc" with none kept,
                    // the selection becomes TextRange(3, 3).
                    Lifecycle.Event.ON_RESUME -> {
                        // without a stored value, the cursor goes to the end of the search text
                        textFieldValueState.value = viewModel.textFieldValue.value ?: TextFieldValue(text = viewModel.searchText.value, selection = viewModel.searchText.value.length.let { TextRange(it, it) })
                    }
                    else -> {}
                }
            }
        }
    }
}
