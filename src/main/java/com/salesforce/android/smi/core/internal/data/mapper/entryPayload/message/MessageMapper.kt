/*
 * Maps a message payload to its stored row.
 */
package com.salesforce.android.smi.core.internal.data.mapper.entryPayload.message

import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.DatabaseMessage
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload

/**
 * Only the abstract message's id is kept, along with the entry id.
 */
internal fun mapToDatabaseMessage(entryId: String, message: EntryPayload.MessagePayload): DatabaseMessage =
    DatabaseMessage(entryId, message.abstractMessage.id)
