package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem

/** One answered input of a form response. */
sealed class InputValue {
    data class SelectedOptionsInputValue(
        val selectedOptions: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    ) : InputValue()

    /** What was typed into a text input. */
    data class TextInputValue(val value: String) : InputValue()

    /** The date picked, in the input's dateOrTimeFormat. */
    data class DatePickerInputValue(val value: String) : InputValue()
}
