/*
 * Models the message inside a MessagePayload as a sealed hierarchy of five kinds, each narrowing
 * content to one MessageFormat family. Only the two kinds with generated Moshi adapters carry
 * reply links, a channel address, routing attributes and a mutable isNewMessagingSession flag;
 * forms and choices hold just an id and content.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.MessageFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.squareup.moshi.JsonClass

/**
 * A message and its content; each kind narrows the content to its own format family.
 */
sealed class Message {
    abstract val id: String
    /**
     * Each subclass overrides this with a narrower sealed type, so a when over content needs only
     * that family's cases.
     */
    abstract val content: MessageFormat

    /**
     * The shipped adapter builds this through the defaults constructor of exactly these six
     * parameters, so none may be added.
     */
    @JsonClass(generateAdapter = true)
    data class StaticContentMessage(
        override val id: String,
        val inReplyToMessageId: String? = null,
        override val content: StaticContentFormat,
        val inReplyToMessage: Message? = null,
        val channelAddressIdentifier: String? = null,
        val routingAttributes: Map<String, Any>? = null,
    ) : Message() {
        /**
         * Null until set; kept out of the constructor, so equals, hashCode and copy ignore it and
         * a copy starts at null again.
         */
        var isNewMessagingSession: Boolean? = null
    }

    /**
     * Same six-parameter rule as StaticContentMessage.
     */
    @JsonClass(generateAdapter = true)
    data class FormResponseMessage(
        override val id: String,
        val inReplyToMessageId: String? = null,
        override val content: FormResponseFormat,
        val inReplyToMessage: Message? = null,
        val channelAddressIdentifier: String? = null,
        val routingAttributes: Map<String, Any>? = null,
    ) : Message() {
        /**
         * Same flag and same rule as in StaticContentMessage: outside equals and lost on copy.
         */
        var isNewMessagingSession: Boolean? = null
    }

    data class FormMessage(
        override val id: String,
        override val content: FormFormat,
    ) : Message()

    data class ChoicesMessage(
        override val id: String,
        override val content: ChoicesFormat,
    ) : Message()

    /**
     * Its content lists the picked options.
     */
    data class ChoicesResponseMessage(
        override val id: String,
        override val content: ChoicesResponseFormat,
    ) : Message()
}
