/*
 * Room entities for form messages, their sections, their responses and their input values.
 */
package com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
internal data class DatabaseFormInputs(@PrimaryKey val entryId: String, val message: String, val formTitle: String?)

/**
 * id is 0 until Room generates it on insert, and that id then becomes the sectionId of the
 * section's DatabaseInput row.
 */
@Entity
internal data class DatabaseSingleInputSection(
    val entryId: String,
    val nextSectionInputId: String?,
    val submitForm: Boolean?,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)

/** errorMessage is set only for a form that failed. */
@Entity
internal data class DatabaseFormResponse(@PrimaryKey val entryId: String, val errorMessage: String?)

@Entity
internal data class DatabaseFormInputValue(val entryId: String, @PrimaryKey(autoGenerate = true) val id: Long = 0)
