/*
 * Converts typing indicator payloads between JSON and EntryPayload.TypingIndicatorPayload using
 * Moshi. The required id and startedTimestamp are passed to the constructor, and the optional
 * entryType is assigned after it. toJson always emits all three keys.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EntryPayload_TypingIndicatorPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EntryPayload.TypingIndicatorPayload>() {
  /**
   * The order of these names fixes the indices that the when branches in fromJson match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "startedTimestamp",
      "entryType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * startedTimestamp is read through this adapter as a Long.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "startedTimestamp")

  private val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType> =
      moshi.adapter(ConversationEntryType::class.java, emptySet(), "entryType")

  /**
   * The capacity is 57, made up of 21 for the prefix, 35 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("EntryPayload.TypingIndicatorPayload")
      .append(')') }

  override fun fromJson(reader: JsonReader): EntryPayload.TypingIndicatorPayload {
    var id: String? = null
    var startedTimestamp: Long? = null
    var entryType: ConversationEntryType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

        1 -> startedTimestamp = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("startedTimestamp", "startedTimestamp", reader)

        2 -> entryType = conversationEntryTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("entryType", "entryType", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A payload without id or startedTimestamp fails here, after the object has been closed. For
    // example, {"id":"a"} reports startedTimestamp as missing.
    return EntryPayload.TypingIndicatorPayload(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        startedTimestamp = startedTimestamp ?: throw
            Util.missingProperty("startedTimestamp", "startedTimestamp", reader)
    ).apply {
      // When entryType is absent, the property keeps the default set by the constructor.
      this.entryType = entryType ?: this.entryType
    }
  }

  override fun toJson(writer: JsonWriter, value_: EntryPayload.TypingIndicatorPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order they are listed in options.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("startedTimestamp")
    longAdapter.toJson(writer, value_.startedTimestamp)
    writer.name("entryType")
    conversationEntryTypeAdapter.toJson(writer, value_.entryType)
    writer.endObject()
  }
}
