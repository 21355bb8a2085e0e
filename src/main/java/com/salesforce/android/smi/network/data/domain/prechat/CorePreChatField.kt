/*
 * Carries one configured pre-chat field plus the user's mutable input and error state; checking
 * goes through the shared validateUserInput rules.
 */
package com.salesforce.android.smi.network.data.domain.prechat

import kotlinx.parcelize.Parcelize

/**
 * A pre-chat field as the remote configuration describes it, with the user's input.
 */
@Parcelize
data class CorePreChatField(
    override val name: String,
    override val labels: PreChatLabels,
    override val type: PreChatFieldType,
    override val maxLength: Int,
    override val required: Boolean = false,
    override val order: Int = 0,
    override var isEditable: Boolean = true,
    override var userInput: String = "",
    override var errorType: PreChatErrorType = PreChatErrorType.None,
    override var isHidden: Boolean = false,
) : PreChatField {
    /**
     * Re-runs validation on each call and does not store the outcome in errorType.
     */
    override fun isValid(): Boolean = validate() == PreChatErrorType.None

    override fun validate(): PreChatErrorType = validateUserInput()
}
