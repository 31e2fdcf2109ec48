/*
 * Provides a weight extension for ModifierChain, a flag value read from FlagSourceHolder, and
 * zigzag decoders, with two shared instances.
 */
package app.printer

import androidx.compose.ui.platform.NoInspectorInfo
import flags.Flag
import flags.FlagDefinitions
import flags.FlagSupplier
import flagsources.FlagSourceHolder
import layout.WeightModifier
import layout.WeightScope
import modifier.ModifierChain

class ModifierHelper : FlagSupplier, WeightScope {

    fun ModifierChain.weight(weight: Float, fill: Boolean): ModifierChain {
        // Zero, negative and NaN weights throw IllegalArgumentException before WeightModifier is
        // appended.
        require(weight > 0.0) { "invalid weight $weight; must be greater than zero" }
        return then(WeightModifier(weight, fill, NoInspectorInfo))
    }

    /**
     * Returns whatever the FlagSourceHolder singleton reads.
     */
    override fun get(): Any? {
        val flag: Flag<Long> = FlagDefinitions.longFlag
        return FlagSourceHolder.getInstance().read()
    }

    companion object {
        @JvmField
        val INSTANCE = ModifierHelper()

        @JvmField
        val SECOND_INSTANCE = ModifierHelper()

        // Zigzag decoding: maps 0, 1, 2, 3, ... back to 0, -1, 1, -2, ...
        @JvmStatic
        fun decodeZigZag32(n: Int): Int = -(n and 1) xor (n ushr 1)

        /**
         * Same decoding for 64-bit values: 4 gives 2, 5 gives -3.
         */
        @JvmStatic
        fun decodeZigZag64(n: Long): Long = -(n and 1L) xor (n ushr 1)
    }
}
