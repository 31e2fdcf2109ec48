package app.print

/**
 * One part's place in the saved focus order: index is the part's position among the focused
 * parts, or -1 when the part is not focused.
 */
class FocusOrderEntry {
    var index: Int = -1
}
