/*
 * Declares the read-only conversation view that ConversationRepository emits: its pre-chat form,
 * terms, pre-chat submission time and active participants.
 */
package com.salesforce.android.smi.network.data.domain.conversation

import com.salesforce.android.smi.network.data.domain.participant.Participant
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions

interface Conversation {
    val preChatFields: List<PreChatField>?
    val termsAndConditions: TermsAndConditions?
    val preChatSubmissionTimestamp: Long?
    val activeParticipants: List<Participant>
}
