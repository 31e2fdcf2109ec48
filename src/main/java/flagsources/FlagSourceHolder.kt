package flagsources

import flags.FlagDefinitions

/** The singleton source that ModifierHelper reads the long flag's value from. */
object FlagSourceHolder {
    fun getInstance(): FlagSourceHolder = this

    fun read(): Any? = FlagDefinitions.longFlag.value()
}
