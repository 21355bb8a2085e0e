/*
 * Shows the pre-chat form and handles its submission. PreChatRoute builds a PreChatViewModel from
 * the shared route model's configuration, conversation and mode, collects four of its state flows,
 * and passes them to the stateless PreChatScreen. The submit button calls validate and then submit
 * on the view model. The callback given to the view model records a submission status on the
 * shared model and then calls onSubmitForm, which by default navigates to the chat feed start;
 * onBack by default pops the back stack.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.salesforce.android.smi.network.data.domain.prechat.FormField
import com.salesforce.android.smi.ui.internal.SMIGlobalState
import com.salesforce.android.smi.ui.internal.common.component.ScreenScaffold
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination.PreChat.PreChatMode
import com.salesforce.android.smi.ui.internal.screens.prechat.PreChatRouteShared.PreChatSubmissionStatus
import com.salesforce.android.smi.ui.internal.screens.prechat.components.PreChatButton
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
internal fun PreChatRoute(
    globalState: SMIGlobalState,
    preChatMode: PreChatMode,
    sharedViewModel: PreChatRouteShared,
    onSubmitForm: () -> Unit = { globalState.navigate(ChatFeedDestination.Start()) },
    onBack: () -> Unit = { globalState.navigate(ChatFeedDestination.PopBackStack) },
) {
    // True only in SubmissionReceipt mode; it decides which status the submit callback records.
    val readonly = preChatMode == PreChatMode.SubmissionReceipt
    // viewModel() calls this factory only when no PreChatViewModel is stored for the current
    // owner, so the arguments captured below come from the composition that first creates it.
    val viewModel: PreChatViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The result is cast unchecked to T, so the factory assumes the request is always for
            // PreChatViewModel.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The view mode is looked up by constant name, so PreChatMode and PreChatViewMode
                // must share names, or valueOf throws IllegalArgumentException.
                return PreChatViewModel(
                    sharedViewModel.remoteConfiguration,
                    sharedViewModel.conversation,
                    PreChatViewMode.valueOf(preChatMode.name),
                    {
                        // A receipt has nothing new to submit, so its status is reset to
                        // Unsubmitted; an editable form marks it Submitted.
                        if (readonly) {
                            sharedViewModel.updatePreChatSubmissionStatus(PreChatSubmissionStatus.Unsubmitted)
                        } else if (!readonly) {
                            sharedViewModel.updatePreChatSubmissionStatus(PreChatSubmissionStatus.Submitted)
                        }
                        // The status is updated before navigation, so the next destination already
                        // sees it.
                        onSubmitForm()
                    },
                ) as T
            }
        },
    )
    // These flows are collected only while the lifecycle is at least STARTED; each change
    // recomposes PreChatScreen.
    val isTermsOnly by viewModel.isTermsOnly.collectAsStateWithLifecycle()
    val viewMode by viewModel.viewMode.collectAsStateWithLifecycle()
    val visibleFields by viewModel.visibleFields.collectAsStateWithLifecycle()
    val displayValidationErrors by viewModel.displayValidationErrors.collectAsStateWithLifecycle()

    // Validation runs before submit, so the error display state is refreshed before the view model
    // decides whether to submit.
    PreChatScreen(
        isTermsOnly = isTermsOnly,
        viewMode = viewMode,
        visibleFields = visibleFields,
        displayValidationErrors = displayValidationErrors,
        onSubmitForm = {
            viewModel.validate()
            viewModel.submit()
        },
        onBack = onBack,
    )
}

/**
 * Holds no state and renders only from its parameters, so it can be driven by any source of form
 * state.
 */
@Composable
internal fun PreChatScreen(
    isTermsOnly: Boolean,
    viewMode: PreChatViewMode,
    visibleFields: List<FormField>,
    displayValidationErrors: Boolean,
    onSubmitForm: () -> Unit,
    onBack: () -> Unit,
) {
    // Only ConversationStart gets an arrow back icon; any other mode shows a close icon.
    ScreenScaffold(
        title = stringResource(com.salesforce.android.smi.ui.R.string.smi_chat_feed_title),
        onBack = { onBack() },
        backButtonIcon = if (viewMode != PreChatViewMode.ConversationStart) {
            Icons.Default.Close
        } else {
            Icons.Default.ArrowBack
        },
        containerColor = MaterialTheme.branding.preChat.prechatBackground,
    ) { innerPadding, _ ->
        val keyboardController = LocalSoftwareKeyboardController.current
        Column(
            modifier = Modifier
                .padding(innerPadding),
            // top to bottom
            verticalArrangement = Arrangement.Top,
            // start to end
            horizontalAlignment = Alignment.Start,
        ) {
            // Weight 1f gives the form all height left after the button, which keeps the button at
            // the bottom.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PreChatFormContainer(
                    visibleFields,
                    displayValidationErrors,
                    viewMode,
                    isTermsOnly,
                    Modifier.fillMaxWidth(),
                )
            }
            // In SubmissionReceipt mode the button is disabled; otherwise a click hides the soft
            // keyboard before submitting.
            PreChatButton(
                enabled = viewMode != PreChatViewMode.SubmissionReceipt,
                onClick = {
                    keyboardController?.hide()
                    onSubmitForm()
                },
            )
        }
    }
}

@Composable
private fun PreChatScreenPreview() {
    SMITheme {
    }
}
