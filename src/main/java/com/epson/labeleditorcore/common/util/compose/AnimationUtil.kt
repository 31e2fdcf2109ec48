/*
 * Builds Compose enter and exit transitions that slide or fade content. Callers can join them with
 * the + operator of EnterTransition and ExitTransition. The two default vertical slides use a
 * spring with an IntOffset visibility threshold. Every other builder uses a linear tween whose
 * duration defaults to 300 ms. Each slide takes a fixed pixel offset and ignores the content size
 * that Compose passes to the offset lambda, so the distance does not scale with the content.
 */
package com.epson.labeleditorcore.common.util.compose

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.ui.unit.IntOffset

/*
"スライドアップ・ダウン"などの画面アニメーションユーティリティ
*/
class AnimationUtil {
    companion object {
        /**
         * The lambda always returns initialOffsetY, so a positive value starts the content that
         * many pixels below its final place and a negative value starts it above. A spring has no
         * fixed duration, so timing follows the spring's default stiffness and damping.
         */
        fun getDefaultSlideInVertically(initialOffsetY: Int): EnterTransition {
            return slideInVertically(
                initialOffsetY = { initialOffsetY },
                animationSpec = spring(
                    visibilityThreshold = IntOffset.VisibilityThreshold
                )
            )
        }

        /**
         * The offset is where the content ends. Passing the same value as the matching slide-in
         * makes the content leave the way it came.
         */
        fun getDefaultSlideOutVertically(initialOffsetY: Int): ExitTransition {
            return slideOutVertically(
                targetOffsetY = { initialOffsetY },
                animationSpec = spring(
                    visibilityThreshold = IntOffset.VisibilityThreshold
                )
            )
        }

        /**
         * durationMillis comes before the required offset, so a caller who keeps the 300 ms
         * default must pass initialOffsetY by name. LinearEasing gives constant speed; for
         * example, 600 px over 300 ms is 2 px per ms.
         */
        fun getSlideInVertically(durationMillis: Int = 300, initialOffsetY: Int): EnterTransition {
            return slideInVertically( //スライド表示
                // 呼びだし元のオフセット指定 [初期位置から]
                initialOffsetY = { initialOffsetY },
                // アニメーション中のオフセット付け方指定[アニメーションタイムや加速など]
                animationSpec = tween(
                    durationMillis = durationMillis,
                    easing = LinearEasing
                )
            )
        }

        /**
         * Here the offset is the end position. With 300 ms and a target of 600 px, the content
         * covers 200 px every 100 ms before it disappears.
         */
        fun getSlideOutVertically(durationMillis: Int = 300, initialOffsetY: Int): ExitTransition {
            return slideOutVertically( // スライド表示
                // 呼びだし元のオフセット指定[冒頭に出力終了させるようにターゲット指定する]
                targetOffsetY = { initialOffsetY },
                // アニメーション中のオフセット付け方指定[アニメーションタイムや加速など]
                animationSpec = tween(
                    durationMillis = durationMillis,
                    easing = LinearEasing
                )
            )
        }

        /**
         * Alpha starts at 0, fully transparent, and rises linearly to 1 over durationMillis.
         */
        fun getFadeIn(durationMillis: Int = 300): EnterTransition {
            return fadeIn(
                initialAlpha = 0f,
                animationSpec = tween(
                    durationMillis = durationMillis,
                    easing = LinearEasing
                )
            )
        }

        /**
         * Alpha falls linearly to 0, so the content is fully invisible when the exit ends.
         */
        fun getFadeOut(durationMillis: Int = 300): ExitTransition {
            return fadeOut(
                targetAlpha = 0f,
                animationSpec = tween(
                    durationMillis = durationMillis,
                    easing = LinearEasing
                )
            )
        }

        /**
         * A positive initialOffsetX starts the content to the right of its place and a negative
         * one to the left, moving at constant speed.
         */
        fun getSlideInHorizontally(durationMillis: Int = 300, initialOffsetX: Int): EnterTransition {
            return slideInHorizontally(
                // 呼びだし元のオフセット指定 [初期位置から]
                initialOffsetX = { initialOffsetX },
                // アニメーション中のオフセット付け方指定[アニメーションタイムや加速など]
                animationSpec = tween(
                    durationMillis = durationMillis,
                    easing = LinearEasing
                )
            )
        }

        /**
         * The content ends initialOffsetX pixels away horizontally and moves linearly like the
         * other tween-based exits.
         */
        fun getSlideOutHorizontally(durationMillis: Int = 300, initialOffsetX: Int): ExitTransition {
            return slideOutHorizontally(
                // 呼びだし元のオフセット指定[冒頭に出力終了させるようにターゲット指定する]
                targetOffsetX = { initialOffsetX },
                // アニメーション中のオフセット付け方指定[アニメーションタイムや加速など]
                animationSpec = tween(
                    durationMillis = durationMillis,
                    easing = LinearEasing
                )
            )
        }
    }
}
