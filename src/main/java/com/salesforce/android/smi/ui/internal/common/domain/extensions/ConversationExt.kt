package com.salesforce.android.smi.ui.internal.common.domain.extensions

import com.salesforce.android.smi.network.data.domain.conversation.Conversation

/**
 * Null pre-chat fields count as none, giving false.
 */
internal fun Conversation.getHasVisiblePreChat() =
    preChatFields?.any { !it.isHidden } ?: false

internal fun Conversation.getHasCompletedFields() =
    preChatFields?.any { it.userInput.isNotEmpty() } ?: false

/**
 * Null terms settings mean disabled.
 */
internal fun Conversation.isTermsAndConditionsEnabled() =
    termsAndConditions?.isTermsAndConditionsEnabled == true

/** The property form of [getHasVisiblePreChat]. */
internal val Conversation.hasVisiblePreChat: Boolean
    @JvmName("hasVisiblePreChatProperty")
    get() = getHasVisiblePreChat()

/** The property form of [getHasCompletedFields]. */
internal val Conversation.hasCompletedFields: Boolean
    @JvmName("hasCompletedFieldsProperty")
    get() = getHasCompletedFields()

/** The property form of the function [isTermsAndConditionsEnabled]. */
internal val Conversation.isTermsAndConditionsEnabled: Boolean
    @JvmName("isTermsAndConditionsEnabledProperty")
    get() = isTermsAndConditionsEnabled()
