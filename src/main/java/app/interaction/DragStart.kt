/*
 * Interaction event carrying the Offset where a drag began.
 */
package app.interaction

class DragStart(val start: Offset) : Interaction
