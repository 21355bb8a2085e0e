/*
 * Maps pre-chat domain values to what the Compose UI shows: localized error and title strings,
 * checkbox state, field labels and keyboard types. It also turns a platform Spanned with URL spans
 * into an AnnotatedString whose link ranges take the branding URL color and carry URL annotations.
 * The @Composable mappers read string resources or the theme, so they must be called during
 * composition.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.UrlAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import com.salesforce.android.smi.core.internal.util.TermsAndConditionsUtil
import com.salesforce.android.smi.network.data.domain.prechat.FormField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatErrorType
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatFieldType
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.screens.prechat.PreChatViewMode
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * Error types without a message map to null, so the caller can show no error text for them.
 */
@Composable
internal fun PreChatErrorType.mapToString(): String? =
    when (this) {
        PreChatErrorType.RequiredField -> stringResource(R.string.smi_pre_chat_error_field_required)
        PreChatErrorType.EmailFormat -> stringResource(R.string.smi_pre_chat_error_valid_email_format)
        PreChatErrorType.NumberFormat -> stringResource(R.string.smi_pre_chat_error_valid_number_format)
        PreChatErrorType.PhoneFormat -> stringResource(R.string.smi_pre_chat_error_valid_phone_format)
        PreChatErrorType.RequiresTermsAccepted -> stringResource(R.string.smi_terms_and_conditions_error)
        else -> null
    }

@Composable
internal fun PreChatViewMode.mapToString(): String =
    when (this) {
        PreChatViewMode.ConversationStart, PreChatViewMode.SessionStart -> stringResource(R.string.smi_pre_chat_title)
        PreChatViewMode.SubmissionReceipt -> stringResource(R.string.smi_pre_chat_submission_review_title)
    }

internal fun FormField.mapToChecked(): Boolean {
    // Only the exact string "true" counts as checked; null, "True" or any other input gives false.
    return userInput == "true"
}

@OptIn(ExperimentalTextApi::class)
@Composable
internal fun Spanned.toAnnotatedString(): AnnotatedString =
    buildAnnotatedString {
        // The plain text goes in first so that span offsets from the Spanned point at the same
        // characters in the builder; for example, a URLSpan over 10..15 styles those same
        // characters.
        append(this@toAnnotatedString.toString())

        this@toAnnotatedString.getSpans(0, this@toAnnotatedString.length, URLSpan::class.java).forEach { span ->
            val start = this@toAnnotatedString.getSpanStart(span)
            val end = this@toAnnotatedString.getSpanEnd(span)

            addStyle(
                style = SpanStyle(color = MaterialTheme.branding.common.urlText),
                start = start,
                end = end
            )

            // Stores span.url over the same range, so it can be read back for any offset inside
            // that range.
            addUrlAnnotation(UrlAnnotation(span.url), start, end)
        }
    }

@Composable
fun FormField.mapToLabel(): String {
    // A required PreChatField has its display label placed into the required-field string
    // resource, and an optional one shows the label unchanged. A FormField that is neither type
    // gets an empty label.
    return when (this) {
        is PreChatField -> if (required) {
            stringResource(R.string.smi_pre_chat_required, labels.display)
        } else {
            labels.display
        }
        is TermsAndConditions -> stringResource(R.string.smi_terms_and_conditions_accept)
        else -> ""
    }
}

fun String?.createSpannableString(): SpannableString {
    // The receiver may be null and is passed through unchanged.
    return TermsAndConditionsUtil.createSpannableString(this)
}

/**
 * Field types other than the four listed fall back to the ASCII keyboard.
 */
fun PreChatField.mapToKeyboardType(): KeyboardType =
    when (type) {
        PreChatFieldType.Text -> KeyboardType.Text
        PreChatFieldType.Email -> KeyboardType.Email
        PreChatFieldType.Number -> KeyboardType.Number
        PreChatFieldType.Phone -> KeyboardType.Phone
        else -> KeyboardType.Ascii
    }
