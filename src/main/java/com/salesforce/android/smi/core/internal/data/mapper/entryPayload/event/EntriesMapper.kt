/*
 * Maps one participant change to its stored row.
 */
package com.salesforce.android.smi.core.internal.data.mapper.entryPayload.event

import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseEntries
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.entries.ParticipantChangedEntry

/**
 * The row id stays 0 so Room generates it, which lets one entry hold several changes.
 */
internal fun mapToDatabaseEntries(entryId: String, entry: ParticipantChangedEntry): DatabaseEntries =
    DatabaseEntries(entryId, entry.operation, entry.displayName)
