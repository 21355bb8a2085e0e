/*
 * Draws a typing ellipsis as a row of small dots, each fading between a low alpha and full. The
 * dots share one infinite transition, and each dot starts later by an equal share of the fade
 * time, so the fade moves across the row.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * Sets both how many dots are drawn and the divisor of their start offsets.
 */
private const val DOT_COUNT = 3
/**
 * The time of one fade in one direction. Reverse mode makes a full cycle take 800 ms.
 */
private const val DOT_FADE_MILLIS = 400
/**
 * The dots never fade out completely.
 */
private const val DOT_MIN_ALPHA = 0.2f

/**
 * Three dots that fade in and out one after the other, as someone typing.
 */
@Composable
internal fun AnimatedEllipsis() {
    // One transition drives every dot, so their timing stays in step.
    val transition = rememberInfiniteTransition(label = "ellipsis")
    Row(
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The offsets are index × 400 / 3 in integer math, so the dots start at 0, 133 and 266 ms.
        repeat(DOT_COUNT) { index ->
            val alpha by transition.animateFloat(
                initialValue = DOT_MIN_ALPHA,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(DOT_FADE_MILLIS),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(index * DOT_FADE_MILLIS / DOT_COUNT),
                ),
                label = "ellipsisDot$index",
            )
            // alpha comes before background, so the dot's fill fades.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .alpha(alpha)
                    .background(MaterialTheme.branding.chatFeed.typingIndicatorText, CircleShape),
            )
        }
    }
}
