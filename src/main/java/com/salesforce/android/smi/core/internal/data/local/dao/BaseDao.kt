package com.salesforce.android.smi.core.internal.data.local.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy

/**
 * Saves replace the row with the same key, so saving again updates it; each returns the row id.
 */
internal interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entities: List<T>): List<Long>
}
