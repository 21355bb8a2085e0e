/*
 * Drives a multi-section form opened from a chat feed entry by unwrapping the entry to an
 * inputs-format form message and tracking which section is shown. The current index and section
 * are published together as a state flow, and a 0-to-1 progress value is derived from the index.
 * UI direction events enter through moveSection, which steps between sections, toggles a
 * leave-confirmation flag, or calls the submit and dismiss callbacks. Leaving takes two Leave
 * events: the first shows the confirmation and the second dismisses.
 */
package com.salesforce.android.smi.ui.internal.screens.form

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.screens.form.components.SectionDirection

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

@SuppressLint("ComposeViewModelForwardingParametersDetector")
internal class FormMessageViewModel(
    chatFeedEntry: ChatFeedEntry,
    private val submitForm: () -> Unit,
    private val dismissForm: () -> Unit,
) : ViewModel() {

    /**
     * Each safe cast yields null when the entry is not a composed message entry carrying a form
     * message, so every field below has to tolerate null sections.
     */
    private val formMessage = ((chatFeedEntry as? ChatFeedEntry.RealEntry.ComposedEntry)
        ?.payload as? EntryPayload.MessagePayload)
        ?.abstractMessage as? Message.FormMessage
    private val formContent = formMessage?.content as? FormFormat.InputsFormat
    private val sections: List<InputSection>? = formContent?.sections
    /**
     * With no sections this is 0, and an empty list gives -1; progress treats both like a
     * one-section form.
     */
    private val lastSectionIndex: Int = sections?.lastIndex ?: 0
    val formTitle: String = formContent?.formTitle?.title.orEmpty()

    /**
     * Index and section are kept as one pair so a single assignment updates both and they never
     * disagree.
     */
    private val _currentSection = MutableStateFlow(
        0 to sections?.firstOrNull()
    )
    val currentSection = _currentSection.asStateFlow()

    private val _displayLeaveScreen = MutableStateFlow(false)
    val displayLeaveScreen = _displayLeaveScreen.asStateFlow()

    /**
     * For four sections (lastSectionIndex 3) at index 2, progress is 2 / 3 ≈ 0.67; the guard
     * avoids dividing by zero when there is at most one section.
     */
    val progress = currentSection.transformLatest {
        emit(
            if (lastSectionIndex <= 0) 0f
            else it.first.toFloat() / lastSectionIndex
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0f)


    fun validate() = when (val section = currentSection.value.second){
        is InputSection.SingleInputSection ->{
            when(section.input){
                is Input.DatePickerInput -> TODO()
                is Input.OptionPickerInput -> TODO()
                is Input.SelectInput -> TODO()
                is Input.TextInput -> Unit
            }
        }
        null -> null
    }

    fun moveSection(direction: SectionDirection) {
        when (direction) {
            SectionDirection.CancelLeave -> cancelLeaveForm()
            SectionDirection.Leave -> leaveForm()
            SectionDirection.Back -> previousSection()
            SectionDirection.Next -> nextSection()
            SectionDirection.Submit -> sendForm()
            else -> Unit
        }
    }

    private fun sendForm() {
        // The submit callback runs before the dismiss callback.
        submitForm()
        dismissForm()
    }

    private fun cancelLeaveForm() {
        _displayLeaveScreen.value = false
    }

    /**
     * The first Leave only raises the confirmation; dismissing needs a second Leave while it is
     * shown, and CancelLeave resets it.
     */
    private fun leaveForm() {
        when (_displayLeaveScreen.value) {
            true -> dismissForm()
            false -> _displayLeaveScreen.value = true
        }
    }

    private fun nextSection() {
        // single input format & sections list contains destination next section
        val newIndex: Int? = (_currentSection.value.second as? InputSection.SingleInputSection)
            ?.nextSectionInputId
            ?.let { inputId ->
                sections?.indexOfFirst { inputSection ->
                    (inputSection as? InputSection.SingleInputSection)?.input?.id == inputId
                }?.takeIf { it >= 0 }
            }
        // Used when the current section is not single-input, has no nextSectionInputId, or names
        // an input that no section holds.
        val index = newIndex ?: run {
            // default action use current sections index
            val increment = _currentSection.value.first + 1
            // Clamps at the last section, so Next on the last of three sections (index 2) stays at
            // 2 instead of moving to 3. With no sections, 1 clamps to 0 and the section stays
            // null.
            if (increment > lastSectionIndex) lastSectionIndex else increment
        }
        _currentSection.value = index to sections?.getOrNull(index)
    }

    private fun previousSection() {
        // Back on the first section behaves like Leave, so it goes through the same two-step
        // confirmation.
        if (_currentSection.value.first == 0) {
            leaveForm()
        } else {
            // go back one section, never below the first
            val index = _currentSection.value.first - 1
            val newIndex = if (index >= 0) index else 0
            _currentSection.value = newIndex to sections?.getOrNull(newIndex)
        }
    }

    companion object Factory {
        fun provideFactory(
            chatFeedEntry: ChatFeedEntry,
            submitForm: () -> Unit,
            dismissForm: () -> Unit,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // modelClass is not checked, so this factory must only be asked for a
                // FormMessageViewModel.
                return FormMessageViewModel(chatFeedEntry, submitForm, dismissForm) as T
            }
        }
    }
}
