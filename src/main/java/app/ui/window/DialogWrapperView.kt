/*
 * Hosts Compose content inside an Android dialog window and sizes that window to fit the content.
 * Measuring either passes the parent's specs through or caps both sides at the screen size in
 * pixels, depending on fillScreen. After layout, the first child's measured size is pushed to the
 * window with setLayout. A composition is created on attach only once shouldCreateComposition has
 * been set to true.
 */
package app.ui.window

import android.annotation.SuppressLint
import android.content.Context
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class DialogWrapperView(context: Context, val window: Window) :
    AbstractComposeView(context, null, 0) {

    var shouldCreateComposition = false

    /**
     * Starts as the shared empty lambda, so Content draws nothing by default.
     */
    var content: @Composable () -> Unit by mutableStateOf(WindowSingletonsA.content)

    var fillScreen = false

    override val shouldCreateCompositionOnAttachedToWindow: Boolean
        get() = shouldCreateComposition



    @Composable
    override fun Content(){
        content()
    }

    override fun internalOnLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.internalOnLayout(changed, l, t, r, b)
        // Returns early when no child view exists yet, so the window keeps its current size.
        val content = this.getChildAt(0) ?: return
        window.setLayout(content.measuredWidth, content.measuredHeight)
    }

    override fun internalOnMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpec: Int
        val heightSpec: Int

        if (fillScreen) {
            widthSpec = widthMeasureSpec
            heightSpec = heightMeasureSpec
        } else {
            // For example, screenWidthDp 360 at density 2.75 gives 990 px as an AT_MOST bound, so
            // the content may be narrower than the screen but never wider.
            widthSpec = MeasureSpec.makeMeasureSpec((context.resources.configuration.screenWidthDp * context.resources.displayMetrics.density).roundToInt(), MeasureSpec.AT_MOST)
            heightSpec = MeasureSpec.makeMeasureSpec((context.resources.configuration.screenHeightDp * context.resources.displayMetrics.density).roundToInt(), MeasureSpec.AT_MOST)
        }

        super.internalOnMeasure(widthSpec, heightSpec)
    }
}
