package com.salesforce.android.smi.network.data.domain.prechat

internal val EMAIL_PATTERN = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
private val NUMBER_PATTERN = Regex("-?\\d+([.,]\\d+)?")
private val PHONE_PATTERN = Regex("\\+?\\d[\\d ()-]*\\d")

/**
 * A required field needs input (a checkbox needs "true"); input that is there must fit the
 * field's type.
 */
internal fun PreChatField.validateUserInput(): PreChatErrorType = when {
    required && (userInput.isBlank() || type == PreChatFieldType.Checkbox && userInput != "true") ->
        PreChatErrorType.RequiredField
    userInput.isBlank() -> PreChatErrorType.None
    type == PreChatFieldType.Email && !EMAIL_PATTERN.matches(userInput) -> PreChatErrorType.EmailFormat
    type == PreChatFieldType.Number && !NUMBER_PATTERN.matches(userInput) -> PreChatErrorType.NumberFormat
    type == PreChatFieldType.Phone && !PHONE_PATTERN.matches(userInput) -> PreChatErrorType.PhoneFormat
    else -> PreChatErrorType.None
}
