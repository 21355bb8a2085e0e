package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import java.net.URL

@Composable
fun SystemMessageWebViewEntry(highlight: Boolean, title: String, url: URL) {
    // Reuses the rich link layout as an inbound bubble; title and url pass through unchanged.
    RichLinkEntry(
        isLocal = false,
        highlight = highlight,
        title = title,
        url = url
    )
}

@Preview
@Composable
private fun SystemMessageWebViewEntryPreview() {
    SMITheme {
    }
}
