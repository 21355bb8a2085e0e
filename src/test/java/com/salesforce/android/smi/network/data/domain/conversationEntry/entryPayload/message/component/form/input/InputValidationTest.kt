/*
 * Checks the validation rules of form inputs. Text inputs are checked against a character limit
 * and the email and URL content types, through a single-input section. Required date, option
 * picker and select inputs are checked directly. Each test first expects a specific error from a
 * failing value, then null from a passing one.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import org.junit.Assert.assertEquals
import org.junit.Test

class InputValidationTest {
    private val label = TitleItem.DefaultTitleItem("Label")
    private val option = OptionItem.TypedOptionItem.TitleOptionItem("o1", titleItem = label)

    /**
     * The value is set on the input itself before it is wrapped, so one input can be checked with
     * several values in turn, as each test does.
     */
    private fun textError(input: Input.TextInput, value: String): Input.ValidationError? =
        InputSection.SingleInputSection(input.apply { this.value = value }).validate()

    @Test
    fun textMayNotPassMaximumCharacterCount() {
        val input = Input.TextInput("t", label, maximumCharacterCount = 3)
        // With a limit of 3, four characters fail and exactly three pass, so the limit is
        // inclusive.
        assertEquals(Input.TextInput.TextInputValidationError.MaxCharacters, textError(input, "abcd"))
        assertEquals(null, textError(input, "abc"))
    }

    @Test
    fun emailTextMustBeAnEmailAddress() {
        val input = Input.TextInput("t", label, textContentType = Input.TextInput.TextContentType.EmailAddress)
        // An address with no dot in its domain is rejected, while the same address with ".com"
        // passes.
        assertEquals(Input.TextInput.TextInputValidationError.EmailAddress, textError(input, "ann@example"))
        assertEquals(null, textError(input, "ann@example.com"))
    }

    @Test
    fun urlTextMustBeAUrl() {
        val input = Input.TextInput("t", label, textContentType = Input.TextInput.TextContentType.URL)
        // A bare host with no scheme fails as a URL, and the same host with https passes.
        assertEquals(Input.TextInput.TextInputValidationError.URL, textError(input, "example.com"))
        assertEquals(null, textError(input, "https://example.com"))
    }

    @Test
    fun requiredDateOptionPickerAndSelectNeedAValue() {
        val date = Input.DatePickerInput("d", label, required = true, dateOrTimeFormat = "yyyy-MM-dd")
        assertEquals(Input.InputValidationError.Required, date.validate())
        date.value = "2024-01-31"
        assertEquals(null, date.validate())

        val picker = Input.OptionPickerInput("p", label, required = true, optionItems = listOf(option))
        // The picker starts with no value, so a required one reports RequiredOneOrMore until an
        // option is set.
        assertEquals(Input.OptionPickerInput.OptionPickerInputValidationError.RequiredOneOrMore, picker.validate())
        picker.value = option
        assertEquals(null, picker.validate())

        val select = Input.SelectInput("s", label, required = true, optionItems = listOf(option))
        // An empty required select reports the option picker's error type.
        assertEquals(Input.OptionPickerInput.OptionPickerInputValidationError.RequiredOneOrMore, select.validate())
        select.value = listOf(option)
        assertEquals(null, select.validate())
    }
}
