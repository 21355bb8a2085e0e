/*
 * Models form questions as four sealed kinds: text, date picker, single option picker and select.
 * Each holds the user's answer in a body var named value, outside the constructor, so equals and
 * copy ignore it and a copy starts unanswered; validate() reads that value and returns an error
 * enum or null. Only required == true makes an input mandatory; null and false both mean optional.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.network.data.domain.prechat.EMAIL_PATTERN
import java.net.URL

/**
 * One form question. value holds the user's answer; validate() tells what is wrong with it, or
 * null when nothing is.
 */
sealed class Input {
    abstract val id: String
    abstract val label: TitleItem
    abstract val required: Boolean?
    abstract val hintText: String?

    abstract fun validate(): ValidationError?

    interface ValidationError

    /**
     * Shared by TextInput and DatePickerInput for a missing required answer.
     */
    enum class InputValidationError : ValidationError {
        Required,
    }

    /**
     * textContentType asks for an e-mail address or a URL; maximumCharacterCount caps the length.
     */
    data class TextInput(
        override val id: String,
        override val label: TitleItem,
        override val required: Boolean? = null,
        override val hintText: String? = null,
        val textInputType: TextInputType = TextInputType.SingleLine,
        val textContentType: TextContentType? = null,
        val keyboardType: TextKeyboardType? = null,
        val placeholder: String? = null,
        val prefixText: String? = null,
        val maximumCharacterCount: Int? = null,
    ) : Input() {
        var value: String? = null

        override fun validate(): ValidationError? {
            val text = value.orEmpty()
            return when {
                // Blank text ends the checks: an optional blank field passes even with a format or
                // length rule, and "   " on a required one gives Required.
                text.isBlank() -> if (required == true) InputValidationError.Required else null
                // Length counts UTF-16 chars and is checked before format, so with a cap of 5 the
                // text "abcdef" gives MaxCharacters whatever its content type.
                maximumCharacterCount != null && text.length > maximumCharacterCount ->
                    TextInputValidationError.MaxCharacters
                // The text is tested untrimmed, so surrounding spaces reach EMAIL_PATTERN.
                textContentType == TextContentType.EmailAddress && !EMAIL_PATTERN.matches(text) ->
                    TextInputValidationError.EmailAddress
                textContentType == TextContentType.URL && runCatching { URL(text) }.isFailure ->
                    TextInputValidationError.URL
                else -> null
            }
        }

        enum class TextInputType {
            SingleLine,
            Multiline,
        }

        /**
         * Null means no format check.
         */
        enum class TextContentType {
            EmailAddress,
            URL,
        }

        /**
         * validate() ignores it, as it does TextInputType.
         */
        enum class TextKeyboardType {
            Default,
            AsciiCapable,
            NumbersAndPunctuation,
            URL,
            NumberPad,
            PhonePad,
            NamePhonePad,
            EmailAddress,
            DecimalPad,
            Twitter,
            WebSearch,
        }

        enum class TextInputValidationError : ValidationError {
            EmailAddress,
            URL,
            MaxCharacters,
        }
    }

    /**
     * Dates are strings in dateOrTimeFormat.
     */
    data class DatePickerInput(
        override val id: String,
        override val label: TitleItem,
        override val required: Boolean? = null,
        override val hintText: String? = null,
        val dateOrTimeFormat: String,
        val startDate: String? = null,
        val minimumDate: String? = null,
        val maximumDate: String? = null,
        val isDateTimeValue: Boolean = false,
    ) : Input() {
        var value: String? = null

        /**
         * Only presence is checked; the format and the date bounds play no part here.
         */
        override fun validate(): ValidationError? =
            if (required == true && value.isNullOrBlank()) InputValidationError.Required else null
    }

    data class OptionPickerInput(
        override val id: String,
        override val label: TitleItem,
        override val required: Boolean? = null,
        override val hintText: String? = null,
        val optionItems: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    ) : Input() {
        /**
         * One picked option; null means none.
         */
        var value: OptionItem.TypedOptionItem.TitleOptionItem? = null

        override fun validate(): ValidationError? =
            if (required == true && value == null) OptionPickerInputValidationError.RequiredOneOrMore else null

        enum class OptionPickerInputValidationError : ValidationError {
            RequiredOneOrMore,
        }
    }

    data class SelectInput(
        override val id: String,
        override val label: TitleItem,
        override val required: Boolean? = null,
        override val hintText: String? = null,
        val optionItems: List<OptionItem.TypedOptionItem.TitleOptionItem>,
        val multipleSelection: Boolean = false,
    ) : Input() {
        /**
         * Starts empty; multipleSelection does not affect validation.
         */
        var value: List<OptionItem.TypedOptionItem.TitleOptionItem> = emptyList()

        override fun validate(): ValidationError? =
            if (required == true && value.isEmpty()) {
                // Reuses the option picker's error, so callers see one enum for both kinds.
                OptionPickerInput.OptionPickerInputValidationError.RequiredOneOrMore
            } else {
                null
            }
    }
}
