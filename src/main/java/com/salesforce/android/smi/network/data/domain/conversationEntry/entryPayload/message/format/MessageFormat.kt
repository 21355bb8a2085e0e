package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

/**
 * The content of a message: one of the format families declared beside this file.
 */
sealed interface MessageFormat
