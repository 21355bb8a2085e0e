package com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions

import android.text.Spanned
import com.salesforce.android.smi.network.data.domain.prechat.FormField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatErrorType

/**
 * The terms a user may have to accept before a conversation; label is their text with links, and
 * spannableString that text made clickable for display.
 */
class TermsAndConditions(
    val isTermsAndConditionsEnabled: Boolean,
    val isTermsAndConditionsRequired: Boolean,
    val label: String,
) : FormField {
    @Transient
    var spannableString: Spanned? = null
    override var userInput: String = ""
    override var errorType: PreChatErrorType = PreChatErrorType.None
    override var isHidden: Boolean = false

    override fun isValid(): Boolean = validate() == PreChatErrorType.None

    override fun validate(): PreChatErrorType =
        if (isTermsAndConditionsRequired && userInput != "true") PreChatErrorType.RequiresTermsAccepted else PreChatErrorType.None
}
