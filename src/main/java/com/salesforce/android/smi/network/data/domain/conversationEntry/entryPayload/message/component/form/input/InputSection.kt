package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input

/**
 * One page of a form. After it comes the section whose input id is nextSectionInputId, or the
 * next one in order; submitForm marks the last page.
 */
sealed class InputSection {
    data class SingleInputSection(
        val input: Input,
        val nextSectionInputId: String? = null,
        val submitForm: Boolean? = null,
    ) : InputSection() {
        fun validate(): Input.ValidationError? = input.validate()
    }
}
