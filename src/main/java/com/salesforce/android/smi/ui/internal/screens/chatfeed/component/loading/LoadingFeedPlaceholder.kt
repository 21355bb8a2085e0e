/*
 * Fills the feed with a fixed number of placeholder entries, stacked from the bottom, while it
 * loads.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.loading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.salesforce.android.smi.ui.internal.theme.SMIDimens

/**
 * Number of placeholder bubbles drawn.
 */
private const val PLACEHOLDER_COUNT = 4

/**
 * Placeholder bubbles at the bottom of the feed, alternating inbound and outbound.
 */
@Composable
internal fun LoadingFeedPlaceholder() {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = SMIDimens.Padding.dp12),
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8, Alignment.Bottom),
    ) {
        // Odd indices are outbound, so with 4 the order from the top is inbound, outbound,
        // inbound, outbound. Alignment.Bottom inside spacedBy packs them against the bottom edge,
        // as a real feed would be.
        repeat(PLACEHOLDER_COUNT) { index -> ComposedEntryPlaceholder(isOutboundEntry = index % 2 == 1) }
    }
}
