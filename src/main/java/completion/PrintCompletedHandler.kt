package completion

import android.content.Context
import app.datastore.PreferenceStore

/** Runs when a print finished without being cancelled: counts it in the preferences. */
object PrintCompletedHandler {
    fun handle(context: Context) {
        PreferenceStore(context).incrementPrintCount()
    }
}
