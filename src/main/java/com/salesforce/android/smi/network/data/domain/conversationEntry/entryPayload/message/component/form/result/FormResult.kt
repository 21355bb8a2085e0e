package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.result

/**
 * How a submitted form ended: records were made, or it failed with a message.
 */
sealed class FormResult {
    class FormRecordsResult : FormResult()

    data class FormErrorResult(val message: String) : FormResult()
}
