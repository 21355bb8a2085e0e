package com.salesforce.android.smi.ui.internal.screens.chatfeed.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData

/** Previews in the light and the dark theme. */
@PreviewLightDark
internal annotation class ThemePreviews

/** A text entry of one side, as the last entry of its group or inside it. */
@Composable
internal fun SimplePayloadTypePreviewGroup(isOutboundEntry: Boolean, isLastInGroup: Boolean) {
    val entry = ChatFeedEntry.RealEntry.ComposedEntry(PreviewTestData.entry(isLocal = isOutboundEntry)).apply { this.isLastInGroup = isLastInGroup }
    ComposedEntryContainer(entry, null, {}, {}, {})
}
