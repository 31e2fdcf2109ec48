/*
 * Reads window and display measurements and turns them into pixel sizes, dp values and a density
 * figure for laying out screens. The visible display frame of the Activity's decor view gives the
 * usable area, the status bar height and the navigation bar height. getScreenRealSize gives the
 * full window or display size. Three results are computed once and stored in shared
 * ApplicationData fields. Later calls return the stored value even if the window has since changed
 * size or rotated, and the dp getters and getToolbarHeight build on these stored values.
 */
package com.epson.labeleditorcore.common.util.compose

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Window
import android.view.WindowManager
import android.view.WindowMetrics
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalContext
import com.epson.labeleditorcore.ApplicationData
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt
import app.text.pxToDp

/*
画面サイズやステータスバーサイズを取得するユーティリティ
*/
class ScreenUtil {
    companion object {

        @Composable
        fun getNavigationBarHeight(context: Context): Float {
            // The real screen height minus the bottom of the visible frame, clamped at 0 and
            // passed through pxToDp. For example, a 2400 px real height with a frame bottom of
            // 2274 px gives 126 px. LocalContext.current must be an Activity, and the result is
            // stored in ApplicationData.zoomScale.
            return ApplicationData.zoomScale ?: run {
                val rect = Rect()
                val window: Window = (LocalContext.current as Activity).window
                window.decorView.getWindowVisibleDisplayFrame(rect)
                ApplicationData.zoomScale =
                    max(0f, pxToDp(getScreenRealSize(context).height - rect.bottom, context))
                max(0f, pxToDp(getScreenRealSize(context).height - rect.bottom, context))
            }
        }

        fun getScreenSize(context: Context): Size {
            // The result is stored in ApplicationData.fontCache on first use. The context must be
            // an Activity, or the cast throws ClassCastException.
            return ApplicationData.fontCache ?: run {
                val rect = Rect()
                val window: Window = (context as Activity).window
                window.decorView.getWindowVisibleDisplayFrame(rect)
                ApplicationData.fontCache =
                    Size((rect.right - rect.left).toFloat(), (rect.bottom - rect.top).toFloat())
                Size((rect.right - rect.left).toFloat(), (rect.bottom - rect.top).toFloat())
            }
        }

        @Composable
        fun getStatusBarHeight(context: Context): Float {
            // The top of the visible frame, converted with pxToDp, is stored in
            // ApplicationData.previewScale. As in getNavigationBarHeight, LocalContext.current
            // must be an Activity.
            return ApplicationData.previewScale ?: run {
                val rect = Rect()
                val window: Window = (LocalContext.current as Activity).window
                window.decorView.getWindowVisibleDisplayFrame(rect)
                ApplicationData.previewScale = pxToDp(rect.top.toFloat(), context)
                pxToDp(rect.top.toFloat(), context)
            }
        }

        fun getScreenDpi(context: Context): Int {
            val width: Double = context.resources.displayMetrics.widthPixels.toDouble()
            val height: Double = context.resources.displayMetrics.heightPixels.toDouble()
            // Each side's pixels divided by its dpi give its length in inches, and these combine
            // into the physical diagonal. The pixel diagonal divided by that gives dots per inch.
            // For example, 1080×1920 px at 440 dpi gives about 2203 px over 5.007 in, which is
            // 440.
            val dens: Double = sqrt(
                (width / context.resources.displayMetrics.xdpi).pow(2.0) + (height / context.resources.displayMetrics.ydpi).pow(
                    2.0
                )
            )
            return (sqrt(width.pow(2.0).toInt().toDouble() + height.pow(2.0).toInt()) / dens).toInt()
        }

        fun getScreenHeight(context: Context): Float {
            return getScreenSize(context).height
        }

        fun getScreenHeightDp(context: Context): Float {
            return pxToDp(getScreenSize(context).height, context)
        }

        fun getScreenRealHeightDp(context: Context): Float {
            return pxToDp(getScreenRealSize(context).height, context)
        }

        fun getScreenRealSize(context: Context): Size {
            val screenWidth: Float
            val screenHeight: Float
            // Android11(API30)以降はこちら
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metrics: WindowMetrics =
                    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics
                screenWidth = metrics.bounds.width().toFloat()
                screenHeight = metrics.bounds.height().toFloat()
            } else { // Android10(API29)以前の場合、getDefaultDisplay()を利用
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val point = Point()
                // If there is no default display, the point stays at 0,0 and a zero Size is
                // returned.
                display?.getRealSize(point)
                screenWidth = point.x.toFloat()
                screenHeight = point.y.toFloat()
            }

            return Size(screenWidth, screenHeight)
        }


        fun getScreenWidth(context: Context): Float {
            return getScreenSize(context).width
        }

        fun getScreenWidthDp(context: Context): Float {
            return pxToDp(getScreenSize(context).width, context)
        }

        @Composable
        fun getToolbarHeight(context: Context): Float {
            // A tenth of the height below the status bar, never less than 69 dp. For example, 800
            // − 24 = 776 gives 77.6, while 600 − 24 = 576 gives 57.6, which is raised to 69.
            return (getScreenHeightDp(context) - getStatusBarHeight(context)).let {
                max(it / 10, 69f)
            }
        }
    }
}
