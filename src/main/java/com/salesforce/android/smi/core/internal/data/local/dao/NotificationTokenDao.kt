/*
 * Reads and changes the stored notification token with its registration status and capabilities
 * version.
 */
package com.salesforce.android.smi.core.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.salesforce.android.smi.core.internal.data.domain.DeviceRegistrationStatus
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseNotificationToken

/**
 * The table holds at most one row.
 */
@Dao
internal interface NotificationTokenDao : BaseDao<DatabaseNotificationToken> {
    /**
     * Null when no token is stored.
     */
    @Query("SELECT * FROM DatabaseNotificationToken LIMIT 1")
    suspend fun read(): DatabaseNotificationToken?

    @Query("UPDATE DatabaseNotificationToken SET status = :status")
    suspend fun updateStatus(status: DeviceRegistrationStatus): Int

    /**
     * Like updateStatus, this has no WHERE clause: it changes whatever row exists and returns 0
     * when the table is empty.
     */
    @Query("UPDATE DatabaseNotificationToken SET capabilitiesVersion = :version")
    suspend fun updateCapabilityVersion(version: String): Int

    /**
     * Clears the table and returns the number of rows removed.
     */
    @Query("DELETE FROM DatabaseNotificationToken")
    suspend fun delete(): Int
}
