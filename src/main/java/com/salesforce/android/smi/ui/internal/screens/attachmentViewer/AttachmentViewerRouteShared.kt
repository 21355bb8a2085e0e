package com.salesforce.android.smi.ui.internal.screens.attachmentViewer

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import kotlinx.coroutines.flow.StateFlow

/**
 * What the attachment viewer needs from the conversation: the attachments it can show.
 */
interface AttachmentViewerRouteShared {
    val attachments: StateFlow<List<FileAsset>>
}
