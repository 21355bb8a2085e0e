package com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.input

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The typed row of a form section's input, keyed by the section's row id. */
internal sealed class DatabaseInput {
    @Entity
    data class DatabaseSelectInput(@PrimaryKey val sectionId: Long, val inputId: String, val multipleSelection: Boolean) : DatabaseInput()

    @Entity
    data class DatabaseDatePickerInput(@PrimaryKey val sectionId: Long, val inputId: String, val dateOrTimeFormat: String) : DatabaseInput()

    @Entity
    data class DatabaseTextInput(@PrimaryKey val sectionId: Long, val inputId: String, val maximumCharacterCount: Int?) : DatabaseInput()
}
