package com.salesforce.android.smi.network.internal.api

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputValue
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.result.FormResult
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.MessageFormat
import com.salesforce.android.smi.network.data.domain.prechat.CorePreChatField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatFieldType
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.CoreChoiceListField
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlin.reflect.KClass

/**
 * The one Moshi the network client uses. Classes with a shipped adapter (annotated
 * @JsonClass(generateAdapter = true)) are read and written by it; other classes by reflection.
 * Sealed types carry the simple name of their class under a label key: messageType for messages,
 * formatType for message formats, type for the rest. Entry payloads and pre-chat fields already
 * hold their label (entryType, type) as a property, so their own adapters read and write it.
 */
internal object MoshiProvider {
    private val entryPayloadTypes: Map<ConversationEntryType, Class<out EntryPayload>> = mapOf(
        ConversationEntryType.Message to EntryPayload.MessagePayload::class.java,
        ConversationEntryType.TypingIndicator to EntryPayload.TypingIndicatorPayload::class.java,
        ConversationEntryType.TypingStartedIndicator to EntryPayload.TypingStartedIndicatorPayload::class.java,
        ConversationEntryType.TypingStoppedIndicator to EntryPayload.TypingStoppedIndicatorPayload::class.java,
        ConversationEntryType.DeliveryAcknowledgement to EntryPayload.AcknowledgeDeliveryPayload::class.java,
        ConversationEntryType.ReadAcknowledgement to EntryPayload.AcknowledgeReadPayload::class.java,
        ConversationEntryType.ParticipantChanged to EntryPayload.ParticipantChangedPayload::class.java,
        ConversationEntryType.RoutingResult to EntryPayload.RoutingResultPayload::class.java,
        ConversationEntryType.RoutingWorkResult to EntryPayload.RoutingWorkResultPayload::class.java,
    )

    val moshi: Moshi = Moshi.Builder()
        .add(
            ConversationEntryType::class.java,
            EnumJsonAdapter.create(ConversationEntryType::class.java)
                .withUnknownFallback(ConversationEntryType.Unknown),
        )
        .add(
            LabelPropertyAdapterFactory(EntryPayload::class.java, "entryType") { label ->
                entryPayloadTypes[ConversationEntryType.entries.firstOrNull { it.name == label }]
                    ?: EntryPayload.UnknownEntryPayload::class.java
            },
        )
        .add(
            LabelPropertyAdapterFactory(PreChatField::class.java, "type") { label ->
                if (label == PreChatFieldType.ChoiceList.name) CoreChoiceListField::class.java else CorePreChatField::class.java
            },
        )
        .addSealed(Message::class, "messageType")
        .addSealed(MessageFormat::class, "formatType")
        .apply {
            listOf(FileAsset::class, OptionItem::class, TitleItem::class, Input::class, InputSection::class, InputValue::class, FormResult::class)
                .forEach { addSealed(it, "type") }
        }
        .addLast(KotlinJsonAdapterFactory())
        .build()

    private fun leaves(type: KClass<*>): List<KClass<*>> =
        if (type.isSealed) type.sealedSubclasses.flatMap(::leaves) else listOf(type)

    /**
     * One factory for the sealed type and one for each sealed type below it, each knowing all the
     * classes below it that can be built.
     */
    private fun Moshi.Builder.addSealed(type: KClass<*>, labelKey: String): Moshi.Builder {
        @Suppress("UNCHECKED_CAST")
        val base = PolymorphicJsonAdapterFactory.of(type.java as Class<Any>, labelKey)
        add(leaves(type).fold(base) { factory, leaf -> factory.withSubtype(leaf.java, leaf.simpleName!!) })
        type.sealedSubclasses.filter { it.isSealed }.forEach { addSealed(it, labelKey) }
        return this
    }

    /**
     * For a type whose classes write their label themselves: picks the class from the label found
     * in a peeked copy of the object, then lets that class's adapter read or write the whole
     * object.
     */
    private class LabelPropertyAdapterFactory<T : Any>(
        private val baseType: Class<T>,
        private val labelKey: String,
        private val typeOf: (String?) -> Class<out T>,
    ) : JsonAdapter.Factory {
        override fun create(type: java.lang.reflect.Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            if (type != baseType || annotations.isNotEmpty()) return null
            return object : JsonAdapter<T>() {
                override fun fromJson(reader: JsonReader): T? {
                    val label = reader.peekJson().use { peeked ->
                        peeked.beginObject()
                        var value: String? = null
                        while (value == null && peeked.hasNext()) {
                            if (peeked.nextName() == labelKey) value = peeked.nextString() else peeked.skipValue()
                        }
                        value
                    }
                    return moshi.adapter(typeOf(label)).fromJson(reader)
                }

                override fun toJson(writer: JsonWriter, value: T?) {
                    moshi.adapter(value!!.javaClass).toJson(writer, value)
                }
            }.nullSafe()
        }
    }
}
