/*
 * Room entities for event payloads: routing results, routing work results, unknown entries,
 * participant menus and participant changes. Each row points back to its entry through entryId.
 * DatabaseEntries has a generated key, so one entry can hold several changes.
 */
package com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.RoutingType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.ParticipantChangedOperation
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.EstimatedWaitTime
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingFailureType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingWorkType

/**
 * EstimatedWaitTime is embedded, so its fields are stored as columns of this table.
 */
@Entity
internal data class DatabaseRoutingResult(
    @PrimaryKey val id: String,
    val recordId: String,
    val failureType: RoutingFailureType,
    val routingType: RoutingType,
    val failureReason: String,
    @Embedded val estimatedWaitTime: EstimatedWaitTime,
    val entryId: String,
)

@Entity
internal data class DatabaseRoutingWorkResult(@PrimaryKey val id: String, val workType: RoutingWorkType, val entryId: String)

@Entity
internal data class DatabaseUnknownEntry(@PrimaryKey val id: String, val entryId: String)

/**
 * entryId is the key, so an entry has at most one menu row.
 */
@Entity
internal data class DatabaseParticipantMenu(@PrimaryKey val entryId: String)

/** One change of a participant-changed entry. */
@Entity
internal data class DatabaseEntries(
    val entryId: String,
    val operation: ParticipantChangedOperation,
    val displayName: String?,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)
