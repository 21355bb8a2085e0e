package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One choice: label is shown, choiceListValueName is what the field's input becomes.
 */
@Parcelize
data class ChoiceListValue(
    val order: Int,
    val choiceListValueId: String,
    val choiceListValueName: String,
    val isDefaultValue: Boolean,
    val label: String,
) : Parcelable
