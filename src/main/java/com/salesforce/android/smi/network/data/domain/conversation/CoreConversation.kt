package com.salesforce.android.smi.network.data.domain.conversation

import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import java.util.UUID

/**
 * Every participant is active unless activeParticipants says otherwise.
 */
data class CoreConversation(
    val conversationId: UUID,
    val developerName: String,
    val participants: List<CoreParticipant> = emptyList(),
    override val activeParticipants: List<CoreParticipant> = participants,
    override val preChatFields: List<PreChatField>? = null,
    override val termsAndConditions: TermsAndConditions? = null,
    override val preChatSubmissionTimestamp: Long? = null,
) : Conversation
