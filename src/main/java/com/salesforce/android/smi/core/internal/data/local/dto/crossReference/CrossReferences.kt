package com.salesforce.android.smi.core.internal.data.local.dto.crossReference

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(primaryKeys = ["conversationId", "subject"], indices = [Index("subject")])
internal data class DatabaseConversationParticipantCrossRef(val conversationId: UUID, val subject: String)

@Entity(primaryKeys = ["entryId", "subject"])
internal data class DatabaseConversationEntryParticipantCrossRef(val entryId: String, val subject: String)

@Entity(primaryKeys = ["entriesId", "subject"])
internal data class DatabaseEntriesParticipantCrossRef(val entriesId: Long, val subject: String)

/** parentId is the row id of a form section whose options hang off it. */
@Entity
internal data class DatabaseFormOptionItemCrossRef(@PrimaryKey val parentId: Long)

/** parentId is the row id of a form input value. */
@Entity(primaryKeys = ["parentId", "optionId"])
internal data class DatabaseFormOptionItemSelectionCrossRef(val parentId: Long, val optionId: String)

/** parentId is the row id of a carousel item whose options hang off it. */
@Entity
internal data class DatabaseItemWithInteractionsCrossRef(@PrimaryKey val parentId: Long)

@Entity(primaryKeys = ["entryId", "optionId"])
internal data class DatabaseOptionItemCrossRef(val entryId: String, val optionId: String)
