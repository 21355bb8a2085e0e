package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem

sealed class InputValue {
    data class SelectedOptionsInputValue(
        val selectedOptions: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    ) : InputValue()
}
