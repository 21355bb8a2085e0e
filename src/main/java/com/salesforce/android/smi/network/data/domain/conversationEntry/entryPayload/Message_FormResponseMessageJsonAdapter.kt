/*
 * Reads and writes Message.FormResponseMessage as a JSON object whose key "formResponse" carries
 * the content property. fromJson matches each key to an index in options, decodes the value with
 * the matching field adapter, and clears a bit in mask for each optional constructor argument it
 * sees. When all three optional keys were seen, the primary constructor runs; otherwise a
 * reflectively looked-up constructor is called with mask, and that lookup is cached in
 * constructorRef. isNewMessagingSession is not a constructor argument, so it is assigned after
 * construction; toJson writes the six keys in a fixed order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * @see Message.FormResponseMessage
 */
class Message_FormResponseMessageJsonAdapter(moshi: Moshi) :
    JsonAdapter<Message.FormResponseMessage>() {
    /**
     * The index of each name here is the value selectName returns, so this order must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "inReplyToMessageId",
        "formResponse",
        "channelAddressIdentifier",
        "routingAttributes",
        "isNewMessagingSession",
    )

    /**
     * The last argument only names the property in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    /**
     * Shared by inReplyToMessageId and channelAddressIdentifier, both nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "inReplyToMessageId",
    )

    /**
     * Reads the value under "formResponse" into the content property; the two names differ, so
     * error calls pass both.
     */
    private val formResponseFormatAdapter: JsonAdapter<FormResponseFormat> = moshi.adapter(
        FormResponseFormat::class.java,
        emptySet(),
        "content",
    )

    /**
     * Decodes routingAttributes as an untyped map whose values can be any JSON type.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Any::class.java,
        ),
        emptySet(),
        "routingAttributes",
    )

    /**
     * Uses the boxed Boolean class so a JSON null can be read as Kotlin null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "isNewMessagingSession",
    )

    @Volatile
    private var constructorRef: Constructor<Message.FormResponseMessage>? = null

    override fun toString(): String {
        // 49 is the exact length of the result: 21 characters for the prefix, 27 for the class
        // name and 1 for the parenthesis.
        val _s = StringBuilder(49)
            .append("GeneratedJsonAdapter(").append("Message.FormResponseMessage").append(')').toString()
        return _s
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): Message.FormResponseMessage {
        reader.beginObject()

        var id: String? = null
        var inReplyToMessageId: String? = null
        var formResponse: FormResponseFormat? = null
        var channelAddressIdentifier: String? = null
        var routingAttributes: Map<String, Any>? = null
        var isNewMessagingSession: Boolean? = null
        // Tells an absent key apart from an explicit null, since both leave isNewMessagingSession
        // null.
        var isNewMessagingSessionSet: Boolean = false
        // Starts with every bit set; clearing bit n records that constructor parameter n was given
        // in the JSON.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws here right away, while an absent key only fails after
                // the object ends. If a key repeats, its last value is kept.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )

                1 -> {
                    inReplyToMessageId = nullableStringAdapter.fromJson(reader)
                    // Bit 1 is inReplyToMessageId, the constructor's second parameter; bits 4 and
                    // 5 below are channelAddressIdentifier and routingAttributes.
                    mask = mask and (0b10.inv())
                }

                2 -> formResponse = formResponseFormatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "content",
                    "formResponse",
                    reader,
                )

                3 -> {
                    channelAddressIdentifier = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0b10000.inv())
                }

                4 -> {
                    routingAttributes = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and (0b100000.inv())
                }

                5 -> {
                    isNewMessagingSession = nullableBooleanAdapter.fromJson(reader)
                    isNewMessagingSessionSet = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped with their values rather than rejected.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = when {
            // -0b110011 is -1 with bits 1, 4 and 5 cleared, so it matches only when all three
            // optional keys appeared. Example: a JSON object with only id and formResponse leaves
            // mask at -1, so the else branch runs.
            mask == -0b110011 -> Message.FormResponseMessage(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                content = formResponse ?: throw Util.missingProperty(
                    "content",
                    "formResponse",
                    reader
                ),
                inReplyToMessageId = inReplyToMessageId,
                channelAddressIdentifier = channelAddressIdentifier,
                routingAttributes = routingAttributes
            )

            else -> {
                // The signature has the six constructor parameters, including one of type Message,
                // then an int mask and a marker. This is the Kotlin default-argument constructor:
                // bits still set in the mask tell it to use the declared default for that
                // parameter.
                val localConstructor = constructorRef ?:
                        Message.FormResponseMessage::class.java.getDeclaredConstructor(
                            String::class.java, String::class.java,
                            FormResponseFormat::class.java,
                            Message::class.java, String::class.java,
                            Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                        ).also { constructorRef = it }
            // The Message-typed argument is passed as null with bit 3 still set, so its default
            // applies; the last null fills the marker slot.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                inReplyToMessageId,
                formResponse ?: throw Util.missingProperty("content", "formResponse", reader),
                null,
                channelAddressIdentifier,
                routingAttributes,
                mask,
                null
            )
            }
        }
        // Only assigned when the key was present, so an absent key keeps the value the constructor
        // set.
        if (isNewMessagingSessionSet) result.isNewMessagingSession = isNewMessagingSession
        return result
    }

    override fun toJson(writer: JsonWriter, value_: Message.FormResponseMessage?) {
        // A null value is rejected here; callers must wrap the adapter with nullSafe() to write
        // nulls.
        val _typedValue: Message.FormResponseMessage = value_ ?: run {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All six keys are written every time, including nullable ones; content goes out under
        // "formResponse".
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, _typedValue.id)
        writer.name("inReplyToMessageId")
        nullableStringAdapter.toJson(writer, _typedValue.inReplyToMessageId)
        writer.name("formResponse")
        formResponseFormatAdapter.toJson(writer, _typedValue.content)
        writer.name("channelAddressIdentifier")
        nullableStringAdapter.toJson(writer, _typedValue.channelAddressIdentifier)
        writer.name("routingAttributes")
        nullableMapOfStringAnyAdapter.toJson(writer, _typedValue.routingAttributes)
        writer.name("isNewMessagingSession")
        nullableBooleanAdapter.toJson(writer, _typedValue.isNewMessagingSession)
        writer.endObject()
    }
}
