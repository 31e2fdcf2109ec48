/*
 * Interaction announcing that the given TapeKindAndWidth2 press has begun.
 */
package app.interaction

class PressStart(val press: TapeKindAndWidth2) : Interaction
