package modifier

/** A chain of modifier elements; then() appends one and gives the longer chain. */
interface ModifierChain {
    fun then(other: Any): ModifierChain
}
