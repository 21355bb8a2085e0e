/*
 * Pairs a link's address, kept as unparsed text, with its title.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.linkItem

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem

data class LinkItem(
    val titleItem: TitleItem,
    val url: String,
)
