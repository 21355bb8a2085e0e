/*
 * Boolean checks on a conversation's pre-chat fields and terms settings; a null list or settings
 * object gives false.
 */
package com.salesforce.android.smi.ui.internal.common.domain.extensions

import com.salesforce.android.smi.network.data.domain.conversation.Conversation

internal val Conversation.hasVisiblePreChat: Boolean
    get() = preChatFields?.any { !it.isHidden } ?: false

/**
 * Hidden fields count too.
 */
internal val Conversation.hasCompletedFields: Boolean
    get() = preChatFields?.any { it.userInput.isNotEmpty() } ?: false

internal val Conversation.isTermsAndConditionsEnabled: Boolean
    get() = termsAndConditions?.isTermsAndConditionsEnabled == true
