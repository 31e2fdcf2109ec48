/*
 * Interaction announcing that the given TapeKindAndWidth2 press has ended.
 */
package app.interaction

class PressEnd(val press: TapeKindAndWidth2) : Interaction
