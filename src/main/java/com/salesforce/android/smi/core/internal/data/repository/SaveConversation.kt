package com.salesforce.android.smi.core.internal.data.repository

import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import java.util.UUID

// Saves the conversation with the pre-chat fields of the first form that have user input.
internal suspend fun ConversationRepository.saveConversation(remoteConfiguration: RemoteConfiguration, conversationId: UUID): UUID {
    // Only the first form counts. With no forms, null is saved rather than an empty list, and
    // fields without user input are dropped.
    val preChatFields = remoteConfiguration.forms.firstOrNull()?.let { formFields ->
        getCombinedPreChatFields(formFields.hiddenFormFields, formFields.formFields).filter { it.userInput.isNotEmpty() }
    }
    return conversationRepositoryDao.saveWith(conversationId, preChatFields, remoteConfiguration.termsAndConditions)
}
