/*
 * Used as a no-argument callback, so onDone always runs with the flag already false.
 */
package app.ui

import com.epson.labeleditorcore.common.util.Published

// フラグをクリアしてから付加アクションを実行するラッパー
class ClearFlagAndInvoke(
    val flag: Published<Boolean>,
    private val onDone: () -> Unit
) : () -> Unit {
    override fun invoke() {
        flag.value = false
        onDone()
    }
}
