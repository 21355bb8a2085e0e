/*
 * Lays out the footer under an inbound message as a row of three small texts: the sender's name, a
 * separator string and the formatted time. Merged semantics make screen readers treat the whole
 * row as a single node instead of three separate ones.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.DateUtils
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The sender's name and the time under an inbound message, read out as one item.
 */
@Composable
internal fun InboundFooter(userName: String, time: Long) {
    // The empty semantics block adds no description of its own, so accessibility reads the three
    // child texts together as one item.
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) { },
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each piece is its own Text in the timestamp colour, so the row's 4dp spacing separates
        // them rather than spaces inside the strings.
        listOf(userName, stringResource(R.string.smi_misc_separator), DateUtils.timestampToTimeFormat(time)).forEach { text ->
            Text(
                text = text,
                color = MaterialTheme.branding.chatFeed.timestamp,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
