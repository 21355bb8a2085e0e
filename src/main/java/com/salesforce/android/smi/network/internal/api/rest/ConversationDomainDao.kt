package com.salesforce.android.smi.network.internal.api.rest

import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import java.util.UUID

/**
 * Local store of conversations, as the network client writes them.
 */
internal interface ConversationDomainDao {
    /** Stores the conversation (created if absent) with the pre-chat values submitted for it. */
    suspend fun saveWith(conversationId: UUID, preChatFields: List<PreChatField>?, termsAndConditions: TermsAndConditions?): UUID
}
