/*
 * Holds the Room entities for a conversation and a participant, and the read model that joins
 * them. Participants are keyed by subject and linked through
 * DatabaseConversationParticipantCrossRef. A conversation row holds its pre-chat data and read
 * watermarks, which default to 0 or null until they are written.
 */
package com.salesforce.android.smi.core.internal.data.local.dto

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Junction
import androidx.room.PrimaryKey
import androidx.room.Relation
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseConversationParticipantCrossRef
import com.salesforce.android.smi.network.data.domain.participant.ParticipantClientMenu
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import java.util.UUID

/**
 * The watermarks are the timestamps up to which the other side has read (outbound) and the user
 * has read (inbound).
 */
@Entity
internal data class DatabaseConversation(
    @PrimaryKey val conversationId: UUID,
    val developerName: String,
    val lastActivityTimestamp: Long = 0,
    val preChatFields: List<PreChatField>? = null,
    val termsAndConditions: TermsAndConditions? = null,
    val preChatSubmissionTimestamp: Long? = null,
    val outboundWatermark: Long? = null,
    val inboundWatermark: Long? = null,
)

/**
 * Keyed by subject alone, so a participant in several conversations is a single row, and its
 * latest save wins.
 */
@Entity
internal data class DatabaseParticipant(
    @PrimaryKey val subject: String,
    val isLocal: Boolean,
    val app: String?,
    val role: String?,
    val context: String?,
    val displayName: String?,
    val clientMenu: ParticipantClientMenu?,
)

/**
 * Room fills participants by following the cross-reference table from conversationId to subject,
 * and a conversation with no links gets an empty list.
 */
internal data class DatabaseConversationWithRelated(
    @Embedded val conversation: DatabaseConversation,
    @Relation(
        parentColumn = "conversationId",
        entityColumn = "subject",
        associateBy = Junction(DatabaseConversationParticipantCrossRef::class),
    )
    val participants: List<DatabaseParticipant>,
)
