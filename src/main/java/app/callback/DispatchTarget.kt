/*
 * Receives the value a DispatchLambda hands on.
 */
package app.callback

interface DispatchTarget {
    fun dispatch(value: Any?)
}
