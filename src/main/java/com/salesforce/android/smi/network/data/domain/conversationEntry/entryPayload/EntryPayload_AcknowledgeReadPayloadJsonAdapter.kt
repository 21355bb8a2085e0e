/*
 * Converts an EntryPayload.AcknowledgeReadPayload to and from a JSON object through Moshi. The
 * String, Long and ConversationEntryType adapters are looked up once from the supplied Moshi
 * instance and reused on every call. fromJson reads keys in any order into nullable locals, then
 * builds the payload and applies entryType afterwards. toJson writes all four fields in a fixed
 * order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class EntryPayload_AcknowledgeReadPayloadJsonAdapter(moshi: Moshi): JsonAdapter<EntryPayload.AcknowledgeReadPayload>() {

    /**
     * The index of each name must match the when branches in fromJson (0 id, 1
     * acknowledgedConversationEntryIdentifier, 2 acknowledgementTimestamp, 3 entryType), so
     * reordering this list remaps fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "acknowledgedConversationEntryIdentifier",
            "acknowledgementTimestamp", "entryType")

    /**
     * This one String adapter reads and writes both id and
     * acknowledgedConversationEntryIdentifier.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
            emptySet(), "acknowledgementTimestamp")

    private val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType>
            = moshi.adapter<ConversationEntryType>(ConversationEntryType::class.java,
            emptySet(), "entryType")

    override fun toString(): String {
        return "GeneratedJsonAdapter(EntryPayload.AcknowledgeReadPayload)"
    }

    override fun fromJson(reader: JsonReader): EntryPayload.AcknowledgeReadPayload {
        reader.beginObject()
        var id: String? = null
        var acknowledgedConversationEntryIdentifier: String? = null
        var acknowledgementTimestamp: Long? = null
        var entryType: ConversationEntryType? = null
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for an unknown key; a repeated
            // key simply overwrites the earlier value.
            when (reader.selectName(options)) {
                // A key present with a JSON null throws at once, while a key that is absent is
                // only caught after the loop by missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> acknowledgedConversationEntryIdentifier = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("acknowledgedConversationEntryIdentifier",
                        "acknowledgedConversationEntryIdentifier", reader)
                2 -> acknowledgementTimestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("acknowledgementTimestamp",
                        "acknowledgementTimestamp", reader)
                3 -> entryType = conversationEntryTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("entryType", "entryType", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed and ignored, so extra fields in the input do not
                    // fail parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The three required fields go to the constructor, and any that stayed null throws;
        // entryType is not a constructor argument and is set afterwards.
        return EntryPayload.AcknowledgeReadPayload(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                acknowledgedConversationEntryIdentifier = acknowledgedConversationEntryIdentifier ?: throw Util.missingProperty("acknowledgedConversationEntryIdentifier", "acknowledgedConversationEntryIdentifier", reader),
                acknowledgementTimestamp = acknowledgementTimestamp ?: throw Util.missingProperty("acknowledgementTimestamp", "acknowledgementTimestamp", reader)).apply {
            // If entryType was absent, the value the object already held is kept; e.g.
            // {"id":"a","acknowledgedConversationEntryIdentifier":"b","acknowledgementTimestamp":5}
            // keeps the instance's own entryType.
            this.entryType = entryType ?: this.entryType
        }
    }

    override fun toJson(writer: JsonWriter, value_: EntryPayload.AcknowledgeReadPayload?) {
        if (value_ == null) {
            // Null cannot be written directly; callers must wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("acknowledgedConversationEntryIdentifier")
        stringAdapter.toJson(writer, value_.acknowledgedConversationEntryIdentifier)
        writer.name("acknowledgementTimestamp")
        longAdapter.toJson(writer, value_.acknowledgementTimestamp)
        writer.name("entryType")
        // entryType is always written, so a value read back in keeps the same type.
        conversationEntryTypeAdapter.toJson(writer, value_.entryType)
        writer.endObject()
    }
}
