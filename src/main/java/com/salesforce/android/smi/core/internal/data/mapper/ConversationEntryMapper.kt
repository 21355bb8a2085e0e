package com.salesforce.android.smi.core.internal.data.mapper

import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntry
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant

internal fun DatabaseConversationEntryWithRelated.mapToCoreConversationEntry(): ConversationEntry = with(entry) {
    CoreConversationEntry(
        conversationId,
        entryId,
        sender,
        senderDisplayName,
        payload,
        status,
        timestamp,
        entryType,
        mapToNetworkError(errorMessage, errorCode),
    )
}

internal fun ConversationEntry.mapToDatabaseConversationEntry(isDirty: Boolean): DatabaseConversationEntry =
    DatabaseConversationEntry(
        entryId,
        conversationId,
        sender as CoreParticipant,
        senderDisplayName,
        entryType,
        status,
        timestamp,
        payload,
        error?.message,
        error?.code,
        isDirty,
    )

// Only the message and the HTTP code of an error are stored, so the code tells its kind.
private fun mapToNetworkError(message: String?, code: Int?): NetworkError? = when {
    message == null && code == null -> null
    code == 412 -> NetworkError.PreconditionFailedError(message, code)
    code == 413 -> NetworkError.FileSizeLimitError(message, code, null)
    code == 415 -> NetworkError.UnsupportedFileTypeError(message, code)
    code == 417 -> NetworkError.ExpectationFailedError(message, code)
    else -> NetworkError.GeneralError(message, code)
}
