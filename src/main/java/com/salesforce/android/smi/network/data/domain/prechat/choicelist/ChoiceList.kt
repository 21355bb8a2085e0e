/*
 * A named, Parcelable list of choices that Moshi reads through its generated adapter.
 */
package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ChoiceList(
    val choiceListId: String,
    val choiceListValues: List<ChoiceListValue>,
) : Parcelable
