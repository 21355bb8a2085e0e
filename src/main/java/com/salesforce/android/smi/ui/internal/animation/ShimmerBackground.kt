/*
 * Provides a pulsing background modifier built on an infinite transition, which Compose keeps
 * running while the modifier is in composition.
 */
package com.salesforce.android.smi.ui.internal.animation

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

private const val SHIMMER_DURATION_MILLIS = 1000
private const val SHIMMER_MIN_ALPHA = 0.4f

/**
 * A loading placeholder background in [shape] whose [color] pulses between faint and full.
 */
internal fun Modifier.shimmerBackground(color: Color, shape: Shape): Modifier = composed {
    // Animates from 0.4 to 1 over one second and, with Reverse, back down again, so one full pulse
    // takes two seconds.
    val alpha by rememberInfiniteTransition(label = "shimmer").animateFloat(
        initialValue = SHIMMER_MIN_ALPHA,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(SHIMMER_DURATION_MILLIS), RepeatMode.Reverse),
        label = "shimmerAlpha",
    )
    // Multiplies the color's own alpha rather than replacing it, so a half-transparent color
    // pulses between 0.2 and 0.5.
    background(color.copy(alpha = color.alpha * alpha), shape)
}
