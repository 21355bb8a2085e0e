package com.salesforce.android.smi.ui.internal.screens.chatfeed

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem

/**
 * No-op callback that accepts a selected option and ignores it.
 */
private val ChatFeedScreenPreviewCallback5: (OptionItem) -> Unit = {}
