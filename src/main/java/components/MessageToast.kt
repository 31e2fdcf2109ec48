/*
 * A short notice near the bottom of the screen: the string resource named by messageKey, in the
 * app's chosen language, on a dark rounded plate. About two seconds after it first shows it calls
 * onDismiss, which is where the caller clears the flag that shows it.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.text.TextUtils2
import kotlinx.coroutines.delay

@Composable
fun MessageToast(messageKey: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    LaunchedEffect(messageKey) {
        delay(2000)
        onDismiss()
    }
    Box(Modifier.fillMaxSize().padding(bottom = 120.dp), contentAlignment = Alignment.BottomCenter) {
        Text(
            TextUtils2.getLocalizedString(messageKey, context),
            color = Color.White,
            modifier = Modifier
                .background(Color(0xDD333333), RoundedCornerShape(20.dp))
                .padding(horizontal = 20.dp, vertical = 10.dp)
        )
    }
}
