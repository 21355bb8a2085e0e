/*
 * Shows one form message from the chat feed as a full screen. The route reads an entry id from the
 * navigation arguments and looks up the matching entry in the shared model. It then builds a
 * per-entry FormMessageViewModel whose submit and dismiss actions call back into the shared model
 * and navigation. The screen collects that model's flows and shows either the current input
 * section or a leave prompt.
 */
package com.salesforce.android.smi.ui.internal.screens.form

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.ui.internal.SMIGlobalState
import com.salesforce.android.smi.ui.internal.common.component.ScreenScaffold
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.form.components.FormLeaveScreen
import com.salesforce.android.smi.ui.internal.screens.form.components.FormMessageSectionContainer
import com.salesforce.android.smi.ui.internal.screens.form.components.SectionDirection
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * Both trailing parameters have defaults: dismissing goes to the chat feed, and the entry id comes
 * from the "entryId" navigation argument, so callers usually pass only the first three.
 */
@Suppress("LongParameterList")
@Composable
internal fun FormMessageRoute(
    backStackEntry: NavBackStackEntry,
    globalState: SMIGlobalState,
    sharedViewModel: FormRouteShared,
    onDismissForm: () -> Unit = {
        globalState.navigate(ChatFeedDestination.ChatFeed())
    },
    entryId: String? = backStackEntry.arguments?.getString("entryId"),
) {
    // This is null when the argument is absent or when no entry matches the id; both cases take
    // the dismiss branch below.
    val chatFeedEntry = entryId?.let { sharedViewModel.getEntryById(it) }

    if (chatFeedEntry != null) {
        // viewModel() reuses an existing instance from the current owner, so this factory runs
        // only on first creation and the captured entry stays fixed for that model.
        val formMessageViewModel = viewModel<FormMessageViewModel>(
            factory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The cast is unchecked because the factory ignores modelClass and always
                    // builds a FormMessageViewModel, which matches the type requested here.
                    @Suppress("UNCHECKED_CAST")
                    return FormMessageViewModel(
                        chatFeedEntry = chatFeedEntry,
                        submitForm = { sharedViewModel.submitForm(chatFeedEntry) },
                        dismissForm = onDismissForm,
                    ) as T
                }
            },
        )

        FormMessageScreen(
            viewModel = formMessageViewModel,
            dismissForm = onDismissForm,
        )
    } else {
        // Once the entry id argument is missing or no entry matches it, the user is sent back to the
        // chat feed.
        LaunchedEffect(Unit) { onDismissForm() }
    }
}

@Composable
internal fun FormMessageScreen(
    viewModel: FormMessageViewModel,
    dismissForm: () -> Unit,
) {
    // Back does not dismiss the form directly; it asks the model to move to Leave, which brings up
    // the confirmation screen.
    ScreenScaffold(
        title = viewModel.formTitle,
        onBack = {
            viewModel.moveSection(SectionDirection.Leave)
        },
        containerColor = MaterialTheme.branding.form.formBackground,
        content = { innerPadding, _ ->
            val displayLeaveScreen by viewModel.displayLeaveScreen.collectAsStateWithLifecycle()
            val progress by viewModel.progress.collectAsStateWithLifecycle()

            val currentSection by viewModel.currentSection.collectAsStateWithLifecycle()
            val (_, currentSectionState) = currentSection
            if (displayLeaveScreen || currentSectionState !is InputSection.SingleInputSection) {
                // The leave screen is shown when the model has flagged it, and also whenever the
                // current section is not a SingleInputSection.
                FormLeaveScreen(
                    onLeaveButtonClick = dismissForm,
                    onResumeButtonClick = { viewModel.moveSection(SectionDirection.CancelLeave) },
                )
            } else {
                // Only the content gets the scaffold's inner padding; section navigation is passed
                // straight to the model's moveSection.
                FormMessageSectionContainer(
                    modifier = Modifier.padding(innerPadding),
                    progress = progress,
                    moveSection = viewModel::moveSection,
                    section = currentSectionState,
                )
            }
        },
    )
}
