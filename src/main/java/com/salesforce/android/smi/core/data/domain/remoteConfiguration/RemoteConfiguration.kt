package com.salesforce.android.smi.core.data.domain.remoteConfiguration

import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions

/**
 * The deployment's settings the client reads before a conversation starts: its pre-chat forms and
 * its terms and conditions.
 */
data class RemoteConfiguration(
    val forms: List<PreChatForm> = emptyList(),
    val termsAndConditions: TermsAndConditions? = null,
)
