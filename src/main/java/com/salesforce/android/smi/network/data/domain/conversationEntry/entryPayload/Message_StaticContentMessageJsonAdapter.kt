/*
 * Converts Message.StaticContentMessage to and from a JSON object in which the key "staticContent"
 * holds the content property. During reading, each recognised key fills a local variable, and the
 * optional constructor arguments clear their bits in mask. The bit pattern decides between the
 * direct constructor and a cached reflective one that applies defaults. isNewMessagingSession is
 * set on the finished object. Writing always emits the same six keys in one order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * @see Message.StaticContentMessage
 */
class Message_StaticContentMessageJsonAdapter(moshi: Moshi) :
    JsonAdapter<Message.StaticContentMessage>() {
    /**
     * selectName returns the index of a key in this list, and the when branches in fromJson rely
     * on these positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "inReplyToMessageId",
        "staticContent",
        "channelAddressIdentifier",
        "routingAttributes",
        "isNewMessagingSession",
    )

    /**
     * Non-null string adapter; the trailing "id" is only used to label failures.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    /**
     * Reused for both optional string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "inReplyToMessageId",
    )

    /**
     * The JSON key is "staticContent" but the property is content, which is why the null checks
     * name both.
     */
    private val staticContentFormatAdapter: JsonAdapter<StaticContentFormat> = moshi.adapter(
        StaticContentFormat::class.java,
        emptySet(),
        "content",
    )

    /**
     * Values in the map stay untyped, so nested objects, arrays or numbers all decode.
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
     * Boxed Boolean, so null is a legal decoded value.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "isNewMessagingSession",
    )

    @Volatile
    private var constructorRef: Constructor<Message.StaticContentMessage>? = null

    override fun toString(): String {
        // Capacity 50 equals the final length: 21 + 28 + 1 characters.
        val _s = StringBuilder(50)
            .append("GeneratedJsonAdapter(").append("Message.StaticContentMessage").append(')').toString()
        return _s
    }

    override fun fromJson(reader: JsonReader): Message.StaticContentMessage {
        reader.beginObject()

        var id: String? = null
        var inReplyToMessageId: String? = null
        var staticContent: StaticContentFormat? = null
        var channelAddressIdentifier: String? = null
        var routingAttributes: Map<String, Any>? = null
        var isNewMessagingSession: Boolean? = null
        // Needed because a missing key and a JSON null both leave the value null, yet only a
        // present key should overwrite the object's value.
        var isNewMessagingSessionSet: Boolean = false
        // All bits set means every optional argument is missing.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null id fails here; an absent id fails later through
                // missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )

                1 -> {
                    inReplyToMessageId = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1, the position of inReplyToMessageId among the constructor
                    // parameters.
                    mask = mask and (0b10.inv())
                }

                // The same rule as id: a null under "staticContent" throws at once.
                2 -> staticContent = staticContentFormatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "content",
                    "staticContent",
                    reader,
                )

                3 -> {
                    channelAddressIdentifier = nullableStringAdapter.fromJson(reader)
                    // Bit 4 matches channelAddressIdentifier, the fifth constructor parameter.
                    mask = mask and (0b10000.inv())
                }

                4 -> {
                    routingAttributes = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Bit 5 matches routingAttributes, the sixth.
                    mask = mask and (0b100000.inv())
                }

                5 -> {
                    isNewMessagingSession = nullableBooleanAdapter.fromJson(reader)
                    isNewMessagingSessionSet = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed to keep the reader positioned
                    // at the next key.
                    reader.skipValue()
                }
            }
        }
        // Required values are checked only after the closing brace, so their order in the JSON
        // does not matter.
        reader.endObject()
        val result = when {
            // Equals -51, which is ~(2 | 16 | 32): reached only when inReplyToMessageId,
            // channelAddressIdentifier and routingAttributes were all read. Example: an object
            // with only id, staticContent and routingAttributes gives -1 & ~32 = -33, so the
            // reflective path runs.
            mask == -0b110011 -> Message.StaticContentMessage(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                content = staticContent ?: throw Util.missingProperty(
                    "content",
                    "staticContent",
                    reader
                ),
                inReplyToMessageId = inReplyToMessageId,
                channelAddressIdentifier = channelAddressIdentifier,
                routingAttributes = routingAttributes
            )

            else -> {
                // Parameter types must match the constructor's declared order exactly, ending with
                // the int mask and the marker type.
                val localConstructor = constructorRef ?:
                    Message.StaticContentMessage::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, StaticContentFormat::class.java,
                        Message::class.java, String::class.java,
                        Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            // For each bit left set in mask, the constructor uses that parameter's default instead
            // of the passed value, which covers the null given for the Message-typed argument.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                inReplyToMessageId,
                staticContent ?: throw Util.missingProperty("content", "staticContent", reader),
                null,
                channelAddressIdentifier,
                routingAttributes,
                mask,
                null
            )
            }
        }
        // This property is outside the constructor, so it is set on the built object, but only
        // when the key appeared.
        if (isNewMessagingSessionSet) result.isNewMessagingSession = isNewMessagingSession
        return result
    }

    override fun toJson(writer: JsonWriter, value_: Message.StaticContentMessage?) {
        // Throws for a null object; wrapping with nullSafe() lets null be written instead.
        val _typedValue: Message.StaticContentMessage = value_ ?: run {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Key order here is fixed and independent of the order in which fromJson read the keys.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, _typedValue.id)
        writer.name("inReplyToMessageId")
        nullableStringAdapter.toJson(writer, _typedValue.inReplyToMessageId)
        writer.name("staticContent")
        staticContentFormatAdapter.toJson(writer, _typedValue.content)
        writer.name("channelAddressIdentifier")
        nullableStringAdapter.toJson(writer, _typedValue.channelAddressIdentifier)
        writer.name("routingAttributes")
        nullableMapOfStringAnyAdapter.toJson(writer, _typedValue.routingAttributes)
        writer.name("isNewMessagingSession")
        nullableBooleanAdapter.toJson(writer, _typedValue.isNewMessagingSession)
        writer.endObject()
    }
}
