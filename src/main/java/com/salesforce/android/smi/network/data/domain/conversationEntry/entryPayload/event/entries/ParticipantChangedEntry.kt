package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.entries

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.ParticipantChangedOperation
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.data.domain.participant.ParticipantClientMenu

/**
 * One participant joining or leaving, with the name and menu it brings.
 */
data class ParticipantChangedEntry(
    val operation: ParticipantChangedOperation,
    val participant: CoreParticipant,
    val displayName: String? = null,
    val menuMetadata: ParticipantClientMenu? = null,
)
