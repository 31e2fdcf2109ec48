package flagvalues

import flags.FlagDefinitions

/** The singleton that PrinterDataLoader reads the long flag's value from. */
object FlagValueHolder {
    fun getInstance(): FlagValueHolder = this

    fun read(): Any? = FlagDefinitions.longFlag.value()
}
