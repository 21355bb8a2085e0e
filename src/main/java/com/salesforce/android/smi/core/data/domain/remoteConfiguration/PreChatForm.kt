package com.salesforce.android.smi.core.data.domain.remoteConfiguration

import com.salesforce.android.smi.network.data.domain.prechat.PreChatField

/**
 * One pre-chat form: the fields the user fills in and the hidden fields the app fills in.
 */
data class PreChatForm(
    val formFields: List<PreChatField> = emptyList(),
    val hiddenFormFields: List<PreChatField> = emptyList(),
)
