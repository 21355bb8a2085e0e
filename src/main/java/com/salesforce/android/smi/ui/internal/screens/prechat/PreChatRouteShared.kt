package com.salesforce.android.smi.ui.internal.screens.prechat

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import kotlinx.coroutines.flow.Flow

/**
 * What the pre-chat route needs from the conversation: its remote configuration, the
 * conversation, and where to record whether the form was submitted.
 */
internal interface PreChatRouteShared {
    val remoteConfiguration: Flow<Result<RemoteConfiguration?>>
    val conversation: Flow<Result<Conversation?>>

    fun updatePreChatSubmissionStatus(status: PreChatSubmissionStatus)

    enum class PreChatSubmissionStatus {
        Unsubmitted,
        Submitted,
    }
}
