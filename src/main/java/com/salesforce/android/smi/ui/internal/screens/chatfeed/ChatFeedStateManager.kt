package com.salesforce.android.smi.ui.internal.screens.chatfeed

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.common.api.getData
import com.salesforce.android.smi.core.ConversationClient
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.ui.internal.common.domain.extensions.isPreChatFormEnabled
import com.salesforce.android.smi.ui.internal.screens.prechat.PreChatRouteShared.PreChatSubmissionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * What the chat feed shows while a conversation starts, from the remote configuration, whether
 * the conversation exists and whether its session has ended. A conversation without a visible
 * pre-chat form is created with the configuration right away; one with it waits for the form.
 * When the session has ended, a visible form is asked for again before a new session starts.
 */
internal class ChatFeedStateManager(
    private val conversationClient: ConversationClient,
    remoteConfiguration: Flow<Result<RemoteConfiguration?>>,
    conversation: Flow<Result<Conversation>>,
    isSessionEnded: Flow<Boolean>,
    private val createConversationOnSubmit: Boolean,
    private val scope: CoroutineScope,
) {
    enum class LoadingStateResult {
        Loading,
        PreChat,
        Ready,
        MidSessionPreChatRequired,
        MidSessionPreChatSubmitted,
    }

    private val submissionStatus = MutableStateFlow(PreChatSubmissionStatus.Unsubmitted)
    private var submission: Job? = null

    val loadingStateResult: StateFlow<LoadingStateResult> =
        combine(remoteConfiguration, conversation, isSessionEnded, submissionStatus, ::loadingState)
            .stateIn(scope, SharingStarted.Eagerly, LoadingStateResult.Loading)

    /** A submitted form is sent with the configuration it filled in. */
    fun updatePreChatSubmissionStatus(status: PreChatSubmissionStatus) {
        if (status == PreChatSubmissionStatus.Submitted) submission = null
        submissionStatus.value = status
    }

    private fun loadingState(
        configurationResult: Result<RemoteConfiguration?>,
        conversationResult: Result<Conversation>,
        isSessionEnded: Boolean,
        status: PreChatSubmissionStatus,
    ): LoadingStateResult {
        if (configurationResult is Result.Loading || conversationResult is Result.Loading) return LoadingStateResult.Loading
        val configuration = configurationResult.getData()
        val hasVisiblePreChat = configuration?.isPreChatFormEnabled() == true
        val isSubmitted = status == PreChatSubmissionStatus.Submitted
        return when {
            conversationResult is Result.Error && hasVisiblePreChat && !isSubmitted -> LoadingStateResult.PreChat
            conversationResult is Result.Error -> LoadingStateResult.Loading.also { submit(configuration) }
            !isSessionEnded || !hasVisiblePreChat -> LoadingStateResult.Ready.also { submissionStatus.value = PreChatSubmissionStatus.Unsubmitted }
            isSubmitted -> LoadingStateResult.MidSessionPreChatSubmitted.also { submit(configuration) }
            else -> LoadingStateResult.MidSessionPreChatRequired
        }
    }

    /** Once for each submission; without a configuration nothing can be sent. */
    private fun submit(configuration: RemoteConfiguration?) {
        if (submission != null || configuration == null) return
        submission = scope.launch { conversationClient.submitRemoteConfiguration(configuration, createConversationOnSubmit) }
    }
}
