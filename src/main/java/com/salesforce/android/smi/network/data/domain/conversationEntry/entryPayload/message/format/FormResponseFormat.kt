/*
 * Holds what comes back for a form: either the answered input values or the final result of the
 * submission.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputValue
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.result.FormResult

sealed class FormResponseFormat : MessageFormat {
    data class InputsFormResponseFormat(val inputValues: List<InputValue>) : FormResponseFormat()

    data class ResultFormResponseFormat(val result: FormResult) : FormResponseFormat()
}
