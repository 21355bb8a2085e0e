/*
 * Holds the options a user picked in answer to a choices message.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem

sealed class ChoicesResponseFormat : MessageFormat {
    data class ChoicesResponseSelectionsFormat(
        val selectedOptions: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    ) : ChoicesResponseFormat()
}
