/*
 * Shows a splash image that grows from zero to full scale and then goes to the home view.
 * Navigation comes about 1.6 s after first composition: 600 ms of linear scaling plus a one-second
 * pause.
 */
package app.labeledit.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import com.epson.labeleditormobile.R
import kotlinx.coroutines.delay

@Composable
fun SplashContent(
    navigateToHomeView: () -> Unit
) {

    val scale = remember { Animatable(0f) }

    // The constant key starts the effect once when the composable enters composition and does not
    // restart it on recomposition. If the splash leaves composition earlier, the coroutine is
    // cancelled and navigation never fires.
    LaunchedEffect(true) {

        scale.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 600,
                easing = LinearEasing
            )
        )
        delay((1000L * 1))
        navigateToHomeView()
    }

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {

        Image(
            painter = painterResource(id = R.drawable.default_portrait),
            contentDescription = "logo",
            modifier = Modifier.scale(scale.value)
        )
    }
}
