/*
 * Turns remote configuration and conversation streams into state flows that a pre-chat form screen
 * observes: the fields to show, the terms and conditions, whether the form is terms-only, and
 * whether validation errors should display. The constructor's view mode fixes which list becomes
 * visibleFields: live form fields plus terms when starting, or the fields stored on the
 * conversation for a receipt. submit calls the supplied callback only when every visible field
 * passes its own check.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.common.api.getData
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class PreChatViewModel(
    remoteConfiguration: Flow<Result<RemoteConfiguration?>>,
    conversation: Flow<Result<Conversation?>>,
    preChatViewMode: PreChatViewMode = PreChatViewMode.ConversationStart,
    private val submitForm: () -> Unit,
) : ViewModel() {
    val preChatFields = remoteConfiguration
        .map {
            // Only the first form's fields are used; a failed result, no data or no forms all give
            // an empty list.
            it.getData()?.forms?.firstOrNull()?.formFields ?: listOf()
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = listOf(),
        )

    val termsAndConditions = remoteConfiguration
        .map {
            it.getData()?.termsAndConditions
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = null,
        )

    /**
     * Hidden fields are dropped before the terms entry is appended. A result with no data or no
     * preChatFields emits nothing, so receipt mode keeps its empty initial list.
     */
    private val submittedFields = conversation
        .map { result ->
            result.getData()?.preChatFields
                ?.filterNot { it.isHidden }
                ?.plus(result.getData()?.termsAndConditions)
                ?.filterNotNull()
        }
        .filterNotNull()

    private val logger: Logger =
        Logger.getLogger(PreChatViewModel::class.java.name)

    private val _displayValidationErrors = MutableStateFlow(false)
    val displayValidationErrors = _displayValidationErrors.asStateFlow()

    private val _viewMode: MutableStateFlow<PreChatViewMode> = MutableStateFlow(preChatViewMode)
    val viewMode = _viewMode.asStateFlow()

    // True when the form has no pre-chat fields
    val isTermsOnly = preChatFields
        .map { it.isEmpty() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = false,
        )

    /**
     * The mode is read once from the constructor argument, so later changes to _viewMode do not
     * switch this source.
     */
    val visibleFields = when (preChatViewMode) {
        PreChatViewMode.ConversationStart, PreChatViewMode.SessionStart ->
            combine(preChatFields, termsAndConditions) { fields, terms ->
                (fields + terms)
                    .filterNotNull()
                    .filterNot {
                        it.isHidden
                    }
            }

        PreChatViewMode.SubmissionReceipt -> submittedFields
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Lazily,
        initialValue = listOf(),
    )

    fun validate() {
        _displayValidationErrors.value = true

        // Uses the current snapshot; because the flows start lazily, this list is empty until
        // something collects visibleFields, and no field is marked.
        for (field in visibleFields.value) {
            field.errorType = field.validate()
        }
    }

    private fun isValid(): Boolean {
        for (field in visibleFields.value) {
            if (!field.isValid()) return false
        }

        return true
    }

    /**
     * Does not call validate, so errors only appear on screen if validate was called separately.
     */
    fun submit() {
        if (isValid()) {
            submitForm()
        } else {
            logger.log(Level.INFO, "Form has not been submitted because one or more of its fields are invalid.")
        }
    }

    companion object {
        private val TAG: String = PreChatViewModel::class.java.name
    }
}
