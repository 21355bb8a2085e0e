package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem

/**
 * Something the user can pick: an option of a choices message or of a participant's menu.
 */
sealed class OptionItem {
    sealed class TypedOptionItem : OptionItem() {
        /**
         * componentId is the row of the component the option belongs to, and selected the title
         * item it was picked from; both are unset for options as they arrive.
         */
        data class TitleOptionItem(
            val optionId: String,
            val componentId: Long? = null,
            val titleItem: TitleItem,
            val selected: TitleItem? = null,
        ) : TypedOptionItem() {
            val title: String
                get() = titleItem.title
        }

        data class ParticipantClientMenuOptionItem(
            val id: String,
            val value: String?,
            val title: String,
        ) : TypedOptionItem()
    }
}
