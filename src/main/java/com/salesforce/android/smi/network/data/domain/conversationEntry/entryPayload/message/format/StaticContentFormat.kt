/*
 * Models fixed message content: plain text, attachments with optional text, a rich link with its
 * preview image, or a web view whose URL takes parameters.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.linkItem.LinkItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem

sealed class StaticContentFormat : MessageFormat {
    data class TextFormat(val text: String) : StaticContentFormat()

    /**
     * text may be null, but attachments is always present, though it may be empty.
     */
    data class AttachmentsFormat(
        val text: String? = null,
        val attachments: List<FileAsset>,
    ) : StaticContentFormat()

    /**
     * The preview is always an image asset.
     */
    data class RichLinkFormat(
        val linkItem: LinkItem,
        val image: FileAsset.ImageAsset,
    ) : StaticContentFormat()

    /**
     * parameters fill the {key} placeholders of url.
     */
    data class WebViewFormat(
        val url: String,
        val title: TitleItem,
        val parameters: Map<String, String> = emptyMap(),
    ) : StaticContentFormat()
}
