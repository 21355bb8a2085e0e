/*
 * Room entity that links a message entry to its message id.
 */
package com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
internal data class DatabaseMessage(@PrimaryKey val entryId: String, val messageId: String)
