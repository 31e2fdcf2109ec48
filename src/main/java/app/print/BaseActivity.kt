/*
 * The activity base of PrintServiceActivity and MainActivity: a ComponentActivity, so that
 * setContent, the lifecycle, the saved state and the view-model store owners work for the Compose
 * screens.
 */
package app.print

import androidx.activity.ComponentActivity

abstract class BaseActivity : ComponentActivity()
