/*
 * Holds two composable lambdas, each of which emits no UI.
 */
package app.labelimport

import androidx.compose.runtime.Composable

object ImportComposables {

    val importPickerContent: @Composable () -> Unit = { }

    val importPickerPreview: @Composable () -> Unit = { }

}
