/*
 * Renders a system notice in the chat feed as one or two centered, muted text lines with a page
 * divider below. SystemMessageTextEntry stacks the lines in a padded inner column, and SystemText
 * gives each line the same styling.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.PageDivider
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
fun SystemMessageTextEntry(
    text: String,
    secondaryText: String? = null
) {
    // The outer column keeps the divider outside the 64dp/8dp padding, so it spans the full width.
    Column(modifier = Modifier.fillMaxWidth()) {
        // spacedBy puts the 8dp gap only between children, so a single line gets no extra space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SMIDimens.Padding.dp64, vertical = SMIDimens.Padding.dp8),
            verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SystemText(text)
            // A null secondaryText leaves out the second line, but an empty string still adds an
            // empty line and its gap.
            if (secondaryText != null) {
                SystemText(secondaryText)
            }
        }
        PageDivider()
    }
}

@Composable
private fun SystemText(text: String) {
    // The color keeps the chat separator's RGB and replaces its alpha with
    // SMIDimens.Alpha.default.
    Text(
        text = text,
        color = MaterialTheme.branding.chatFeed.chatSeparator.copy(alpha = SMIDimens.Alpha.default),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium
    )
}

@Preview
@Composable
private fun SystemMessageTextEntryPreview() {
    SMITheme {
    }
}
