/*
 * Marks an area of a view as excluded from system gestures, so that edge swipes there reach the
 * app instead of the system.
 */
package gesture

import android.view.View

interface GestureExclusionHelper {
    fun setGestureExclusionRects(composeView: View, width: Int, height: Int)
}
