/*
 * Draws a chat-feed separator: a full-width row with a themed horizontal line on each side of
 * caller-supplied content, such as a label. PageBreak lays out the row and calls PageDivider
 * twice. PageDivider wraps the Material3 Divider, taking its default color from the chat-feed
 * branding and its default thickness from the stroke dimensions. The preview stacks bounded rows
 * to show how short, multi-line and overflowing labels sit between the two lines.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp

import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The content lambda runs in the RowScope of the inner row, so callers can put several items, such
 * as texts and spacers, side by side between the two lines.
 */
@Composable
internal fun PageBreak(
    content: @Composable (RowScope.() -> Unit),
) {
    // The row fills the parent width. Because spacedBy is anchored to CenterHorizontally, the
    // three children are kept dp8 apart and the group is centered if it doesn't fill the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both dividers carry weight(1f). Row measures the unweighted inner row first at its
        // natural width, then splits the remaining width equally between the two dividers, so the
        // label stays centered. A label as wide as the row leaves the dividers little or no width,
        // as the long-text previews show.
        PageDivider(
            modifier = Modifier.weight(1f),
        )
        // The inner row has no weight, so it wraps its content, and its children are kept dp4
        // apart.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            content()
        }
        PageDivider(
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * The modifier is passed straight to Divider, which is how PageBreak applies its weights.
 * Thickness and color can be overridden, and the default color is read from MaterialTheme.branding
 * when the call is composed.
 */
@Composable
internal fun PageDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = SMIDimens.Stroke.dp1,
    color: Color = MaterialTheme.branding.chatFeed.chatSeparator,
) {
    Divider(
        modifier = modifier,
        thickness = thickness,
        color = color,
    )
}

/**
 * Each case puts PageBreak inside a yellow row between two dp16 spacers, so the bounds it must fit
 * in are visible.
 */
@Preview
@Composable
private fun PageDividerPreview() {
    SMITheme {
        Surface {
            Column {
                Row(modifier = Modifier.background(Color.Yellow)) {
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                    PageBreak {
                        // The embedded newline makes this text two lines tall, and
                        // verticalAlignment keeps both dividers at its vertical center.
                        Text("A\n text", style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                }
                Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp8))
                Row(modifier = Modifier.background(Color.Yellow)) {
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                    PageBreak {
                        Text("Line", style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                }
                Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp8))
                Row(modifier = Modifier.background(Color.Yellow)) {
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                    PageBreak {
                        Text("A line of text which certainly won't fit in this", style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                }
                Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp8))
                Row(modifier = Modifier.background(Color.Yellow)) {
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                    // Spacers inside the lambda add their padding on top of the inner row's dp4
                    // gap, widening the space between texts.
                    PageBreak {
                        Text("A line of text which certainly won't fit", style = MaterialTheme.typography.bodySmall)
                        Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp8))
                        Text("on 2 lines", style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                }
                Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp8))
                Row(modifier = Modifier.background(Color.Yellow)) {
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                    PageBreak {
                        Text("A line of text which certainly won't fit", style = MaterialTheme.typography.bodySmall)
                        Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp8))
                        Text("on 3 lines", style = MaterialTheme.typography.bodySmall)
                        Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp8))
                        Text("at all", style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
                }
                Spacer(modifier = Modifier.padding(SMIDimens.Padding.dp16))
            }
        }
    }
}
