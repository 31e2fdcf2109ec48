package app.ui

/**
 * Picker entry: display text and an associated tag.
 * -----------------------
 */
data class PickerItem<T>(val text: String, val tag: T)
