/*
 * Interaction created from a Focus passed to its constructor.
 */
package app.interaction

class FocusInteraction(focus: Focus) : Interaction
