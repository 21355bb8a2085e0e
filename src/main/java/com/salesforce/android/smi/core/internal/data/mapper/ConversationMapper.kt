/*
 * Maps stored conversations and participants to their domain forms, and participants back to rows.
 */
package com.salesforce.android.smi.core.internal.data.mapper

import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationWithRelated
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseParticipant
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.network.data.domain.conversation.CoreConversation
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant

/**
 * Only the id, developer name, participants and pre-chat data are carried over. Last activity and
 * the watermarks stay in the database row.
 */
internal fun mapToConversation(row: DatabaseConversationWithRelated): Conversation = with(row.conversation) {
    CoreConversation(
        conversationId,
        developerName,
        row.participants.map { CoreParticipant(it.subject, it.isLocal, it.app, it.role, it.context, it.displayName, it.clientMenu) },
        preChatFields = preChatFields,
        termsAndConditions = termsAndConditions,
        preChatSubmissionTimestamp = preChatSubmissionTimestamp,
    )
}

/**
 * Copies every participant field, the client menu included, so the menu rule in
 * saveWithParticipants can apply.
 */
internal fun CoreParticipant.mapToDatabaseParticipant(): DatabaseParticipant =
    DatabaseParticipant(subject, isLocal, app, role, context, displayName, clientMenu)
