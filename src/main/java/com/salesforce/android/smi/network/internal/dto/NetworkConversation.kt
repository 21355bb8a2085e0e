/*
 * A server conversation record, converted into the domain CoreConversation.
 */
package com.salesforce.android.smi.network.internal.dto

import com.salesforce.android.smi.network.data.domain.conversation.CoreConversation
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import java.util.UUID

/**
 * A conversation as the messaging server sends it.
 */
internal data class NetworkConversation(
    val conversationId: String,
    val developerName: String,
    val participants: List<CoreParticipant> = emptyList(),
) {
    /**
     * UUID.fromString throws IllegalArgumentException if the server's id is not a UUID.
     */
    fun toConversation(): CoreConversation = CoreConversation(UUID.fromString(conversationId), developerName, participants)

    /**
     * One response of the conversation list endpoint.
     */
    data class Page(val conversations: List<NetworkConversation>)
}
