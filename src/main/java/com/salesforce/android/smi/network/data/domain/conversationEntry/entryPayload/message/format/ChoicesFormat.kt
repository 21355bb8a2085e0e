/*
 * Models choice-message content in three layouts, carousel, buttons and quick replies, each
 * exposing its options as one list and its layout as a fixed formatType.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem

sealed class ChoicesFormat : MessageFormat {
    abstract val optionItems: List<OptionItem.TypedOptionItem>
    abstract val formatType: ChoicesFormatType

    enum class ChoicesFormatType {
        Carousel,
        Buttons,
        QuickReplies,
    }

    /**
     * Its options are the interaction items of its cards.
     */
    data class CarouselFormat(
        val images: List<FileAsset.ImageAsset>,
        val items: List<TitleItem.TitleItemWithInteractions>,
    ) : ChoicesFormat() {
        /**
         * Rebuilt on each read by flattening the cards in order: cards with 2 and 3 options give
         * 5, all of them TitleOptionItems.
         */
        override val optionItems: List<OptionItem.TypedOptionItem>
            get() = items.flatMap { it.interactionItems }
        /**
         * The format types are getters, not stored, so they never differ from the class and stay
         * out of equals.
         */
        override val formatType: ChoicesFormatType
            get() = ChoicesFormatType.Carousel
    }

    data class DisplayableOptionsFormat(
        val text: String,
        override val optionItems: List<OptionItem.TypedOptionItem>,
    ) : ChoicesFormat() {
        /**
         * DisplayableOptionsFormat reports Buttons.
         */
        override val formatType: ChoicesFormatType
            get() = ChoicesFormatType.Buttons
    }

    data class QuickRepliesFormat(
        val text: String,
        override val optionItems: List<OptionItem.TypedOptionItem>,
    ) : ChoicesFormat() {
        override val formatType: ChoicesFormatType
            get() = ChoicesFormatType.QuickReplies
    }
}
