/*
 * Wraps a channel operation's outcome in one untyped holder, so a result is either the raw value
 * or a Failed marker and success needs no extra object. getOrNull tests the holder against Failed,
 * which also matches its Closed subclass, and casts anything else to T; the shared FAILED instance
 * stands for a failure with no cause.
 */
package channels

import kotlin.PublishedApi
import kotlin.jvm.JvmField
import kotlin.jvm.JvmInline

/**
 * Result of a channel operation: either the value itself or a [Failed] marker,
 * which is a [Closed] when it carries the cause the channel was closed with.
 */
@JvmInline
public value class ChannelResult<out T>
/**
 * A null element and a failure both make getOrNull return null.
 */
@PublishedApi
internal constructor(
    @PublishedApi
    internal val holder: Any?
) {
    /**
     * Returns the encapsulated value, or `null` if this result is a failure.
     */
    @Suppress("UNCHECKED_CAST")
    public fun getOrNull(): T? = if (holder is Failed) null else holder as T

    /**
     * Returns a string `Closed(...)` if this result is closed or `Value(...)` otherwise, where `"..."` is
     * the string representation of the encapsulated value or the cause.
     */
    public override fun toString(): String =
        if (holder is Closed) holder.toString() else "Value($holder)"

    /**
     * Represents failed operation result.
     */
    @PublishedApi
    internal open class Failed {
        override fun toString(): String = "Failed"
    }

    /**
     * Represents failed operation result because the channel was closed.
     *
     * @param cause The cause with which the channel was closed.
     */
    internal class Closed(
        @JvmField val cause: Throwable?
    ) : Failed() {
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        /**
         * A null cause hashes to 0 through the nullable hashCode extension, which matches equals
         * treating two causeless Closed results as equal.
         */
        override fun hashCode(): Int = cause.hashCode()
        override fun toString(): String = "Closed($cause)"
    }

    internal companion object {
        /**
         * Represents a failed operation result without an exceptional cause.
         */
        @JvmField
        val FAILED = Failed()
    }
}
