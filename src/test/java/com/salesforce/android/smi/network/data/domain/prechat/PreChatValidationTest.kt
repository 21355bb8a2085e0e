/*
 * Checks how a pre-chat field's validate turns user input into an error type, according to the
 * field type. A helper builds an 80-character field named "name". The test also checks how terms
 * and conditions validate. Each check pairs a failing input with one that gives None.
 */
package com.salesforce.android.smi.network.data.domain.prechat

import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import org.junit.Assert.assertEquals
import org.junit.Test

class PreChatValidationTest {
    /**
     * required defaults to false, so the format checks here run on optional fields.
     */
    private fun error(type: PreChatFieldType, input: String, required: Boolean = false): PreChatErrorType =
        CorePreChatField("name", PreChatLabels("Label"), type, maxLength = 80, required = required, userInput = input).validate()

    @Test
    fun requiredCheckboxMustBeChecked() {
        // Checkbox input is text, and "false" counts as unchecked for a required field.
        assertEquals(PreChatErrorType.RequiredField, error(PreChatFieldType.Checkbox, "false", required = true))
        assertEquals(PreChatErrorType.None, error(PreChatFieldType.Checkbox, "true", required = true))
    }

    @Test
    fun emailFieldNeedsAnEmailAddress() {
        assertEquals(PreChatErrorType.EmailFormat, error(PreChatFieldType.Email, "ann@"))
        assertEquals(PreChatErrorType.None, error(PreChatFieldType.Email, "ann@example.com"))
    }

    @Test
    fun numberFieldNeedsANumber() {
        assertEquals(PreChatErrorType.NumberFormat, error(PreChatFieldType.Number, "12a"))
        // A leading minus sign and a decimal point are both accepted as a number.
        assertEquals(PreChatErrorType.None, error(PreChatFieldType.Number, "-12.5"))
    }

    @Test
    fun phoneFieldNeedsAPhoneNumber() {
        assertEquals(PreChatErrorType.PhoneFormat, error(PreChatFieldType.Phone, "call me"))
        assertEquals(PreChatErrorType.None, error(PreChatFieldType.Phone, "+1 (555) 123-4567"))
    }

    @Test
    fun requiredTermsMustBeAccepted() {
        // With both flags set, the terms report RequiresTermsAccepted until userInput is the
        // string "true".
        val terms = TermsAndConditions(true, true, "Accept the terms")
        assertEquals(PreChatErrorType.RequiresTermsAccepted, terms.validate())
        terms.userInput = "true"
        assertEquals(PreChatErrorType.None, terms.validate())
    }
}
