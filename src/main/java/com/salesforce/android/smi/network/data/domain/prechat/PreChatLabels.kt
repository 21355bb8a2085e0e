/*
 * Holds the display label text for a pre-chat field, parcelled through Parcelize.
 */
package com.salesforce.android.smi.network.data.domain.prechat

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PreChatLabels(
    val display: String
) : Parcelable
