/*
 * Recomputes the start position whenever the attachment list changes.
 */
package com.salesforce.android.smi.ui.internal.screens.attachmentViewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The attachments to browse and the position of the one the viewer was opened at (0 if absent).
 */
internal class AttachmentViewerViewModel(
    startAttachmentId: String?,
    attachments: StateFlow<List<FileAsset>>,
) : ViewModel() {
    val attachmentsList: StateFlow<List<FileAsset>> = attachments

    /**
     * Shared eagerly, with the current list's index as its first value, so the viewer can read a
     * position before the flow emits.
     */
    val initialIndex: StateFlow<Int> = attachments
        .map { indexOf(startAttachmentId, it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, indexOf(startAttachmentId, attachments.value))

    /**
     * An id that matches nothing gives -1, which is raised to 0, so the viewer opens at the first
     * attachment.
     */
    private fun indexOf(attachmentId: String?, list: List<FileAsset>): Int =
        list.indexOfFirst { it.id == attachmentId }.coerceAtLeast(0)
}
