package flags

/** A named flag with a fixed default value, which value() gives. */
class Flag<T>(val name: String, private val default: T) {
    fun value(): T = default
}

object FlagDefinitions {
    val longFlag: Flag<Long> = Flag("longFlag", 0L)
}

/** Supplies a flag value on get(); ModifierHelper and PrinterDataLoader implement it. */
interface FlagSupplier {
    fun get(): Any?

    companion object {
        // The shared supplier that TextUtils2 reads: it hands on the long flag.
        val instance: LongFlagSupplier = LongFlagSupplier
    }
}

object LongFlagSupplier : FlagSupplier {
    override fun get(): Flag<Long> = FlagDefinitions.longFlag
}
