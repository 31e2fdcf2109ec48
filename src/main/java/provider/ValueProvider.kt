package provider

/** Supplies a value on each get(); LazyValueProvider and TextUtils2 implement it. */
interface ValueProvider {
    fun get(): Any?
}
