/*
 * Mutable holder pairing a driver State with a Uri.
 */
package app.datastore

import android.net.Uri
import com.epson.labeleditorcore.driver.State

class StateUriPair(var state: State, var uri: Uri)
