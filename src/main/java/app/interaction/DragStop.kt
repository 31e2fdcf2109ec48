/*
 * Interaction marking a drag's end; its Offset is named start.
 */
package app.interaction

class DragStop(val start: Offset) : Interaction
