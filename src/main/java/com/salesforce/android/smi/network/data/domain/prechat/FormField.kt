package com.salesforce.android.smi.network.data.domain.prechat

/**
 * A field the user fills in before a conversation: the input so far and its validation state.
 */
interface FormField {
    var userInput: String
    var errorType: PreChatErrorType
    var isHidden: Boolean

    fun isValid(): Boolean

    fun validate(): PreChatErrorType
}
