/*
 * Holds the names of the left, right and center frame images plus how the frame is drawn; DrawMode
 * maps onto the entity BorderDrawMode.
 */
package com.epson.labeleditorcore.usecase

import com.epson.labeleditorcore.entity.BorderDrawMode

//////////////////////////////////////////////////////////////////////
///  @brief 枠画像を登録のデータクラス
//////////////////////////////////////////////////////////////////////
class FrameImageData(
    val nameLeft: String,
    val nameRight: String,
    val nameCenter: String,
    val mode: DrawMode) {
    //描画の状態
    enum class DrawMode(val rawValue: Int) {
        repeatMode(0),         //繰り返し
        expandMode(1);        //伸ばす

        companion object {}

        /**
         * The when has no else, so a new DrawMode constant will not compile until it gets a
         * BorderDrawMode branch.
         */
        fun getBorderDrawMode(): BorderDrawMode {
            return when (this) {
                repeatMode-> BorderDrawMode.repeatMode
                expandMode-> BorderDrawMode.expandMode
            }
        }
    }
}
