/*
 * Turns an input's validation error into a localized message from the app's string resources.
 */
package com.salesforce.android.smi.ui.internal.screens.form.util

import android.content.Context

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.ui.R

/**
 * Declared on a nullable receiver, so passing no error gives null, and errors not listed below
 * also map to null.
 */
fun Input.ValidationError?.mapToString(context: Context): String? = when (this) {
    Input.InputValidationError.Required -> context.getString(R.string.smi_form_message_text_input_required_message)
    Input.OptionPickerInput.OptionPickerInputValidationError.RequiredOneOrMore -> context.getString(R.string.smi_form_message_option_required_message)
    Input.TextInput.TextInputValidationError.EmailAddress -> context.getString(R.string.smi_form_message_text_invalid_email)
    Input.TextInput.TextInputValidationError.URL -> context.getString(R.string.smi_form_message_text_invalid_url)
    // Gives an empty string rather than null, so this error still yields a non-null result.
    Input.TextInput.TextInputValidationError.MaxCharacters -> ""
    else -> null
}
