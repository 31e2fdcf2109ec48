/*
 * Lists the four soft keyboard states the label edit view tracks: closed, open, hidden and
 * restored.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.common

///////////////////////////////////////////////////////////////////
///  @brief ソフトキーボード状態
///////////////////////////////////////////////////////////////////
enum class KeyBoardState {
    Close,    //閉じる
    Open,     //開く
    Hide,     //隠す
    Resume    //戻す
}
