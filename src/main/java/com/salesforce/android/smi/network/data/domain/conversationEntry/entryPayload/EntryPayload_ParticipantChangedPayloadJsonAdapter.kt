/*
 * Converts an EntryPayload.ParticipantChangedPayload to and from a JSON object through Moshi,
 * using adapters fetched once at construction for the id string, the list of
 * ParticipantChangedEntry and the entry type. fromJson collects keys in any order, rejects
 * explicit nulls, and then requires id and entries before building the payload. entryType is
 * optional on input and is applied after construction. toJson emits id, entries and entryType in
 * that order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.entries.ParticipantChangedEntry
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class EntryPayload_ParticipantChangedPayloadJsonAdapter(moshi: Moshi)
     : JsonAdapter<EntryPayload.ParticipantChangedPayload>() {

     /**
      * Names are matched by index in fromJson: 0 id, 1 entries, 2 entryType.
      */
     private val options: JsonReader.Options = JsonReader.Options.of("id", "entries", "entryType")

     private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
             emptySet(), "id")

     /**
      * The parameterized List<ParticipantChangedEntry> type lets Moshi resolve an element adapter
      * for each array item.
      */
     private val listOfParticipantChangedEntryAdapter: JsonAdapter<List<ParticipantChangedEntry>>
             = moshi.adapter<List<ParticipantChangedEntry>>(Types.newParameterizedType(List::class.java, ParticipantChangedEntry::class.java),
             emptySet(), "entries")

     private val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType>
             = moshi.adapter<ConversationEntryType>(ConversationEntryType::class.java, emptySet(),
             "entryType")

     override fun toString(): String {
          return "GeneratedJsonAdapter(EntryPayload.ParticipantChangedPayload)"
     }

     override fun fromJson(reader: JsonReader): EntryPayload.ParticipantChangedPayload {
          reader.beginObject()
          var id: String? = null
          var entries: List<ParticipantChangedEntry>? = null
          var entryType: ConversationEntryType? = null
          while (reader.hasNext()) {
               // An unmatched key yields -1; a duplicate key overwrites the earlier value.
               when (reader.selectName(options)) {
                    0 -> id = stringAdapter.fromJson(reader) ?: throw
                         Util.unexpectedNull("id", "id", reader)
                    // An empty JSON array gives an empty list and is accepted; only a JSON null
                    // for entries throws here.
                    1 -> entries = listOfParticipantChangedEntryAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("entries", "entries", reader)
                    2 -> entryType = conversationEntryTypeAdapter.fromJson(reader)
                         ?: throw Util.unexpectedNull("entryType", "entryType", reader)
                    -1 -> {
                         // Unknown name, skip it.
                         reader.skipName()
                         reader.skipValue()
                    }
               }
          }
          reader.endObject()
          // A missing id or entries throws missingProperty here, after the whole object has been
          // consumed.
          return EntryPayload.ParticipantChangedPayload(
                  id = id ?: throw Util.missingProperty("id", "id", reader),
                  entries = entries ?: throw Util.missingProperty("entries", "entries", reader)).apply {
               // When the input has no entryType, the value the payload was constructed with stays
               // in place.
               this.entryType = entryType ?: this.entryType
          }
     }

     override fun toJson(writer: JsonWriter, value_: EntryPayload.ParticipantChangedPayload?) {
          if (value_ == null) {
               // A null payload is refused; wrap with nullSafe() to write null.
               throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("id")
          stringAdapter.toJson(writer, value_.id)
          writer.name("entries")
          // Each entry is serialized by the ParticipantChangedEntry adapter that Moshi resolved
          // for the list.
          listOfParticipantChangedEntryAdapter.toJson(writer, value_.entries)
          writer.name("entryType")
          conversationEntryTypeAdapter.toJson(writer, value_.entryType)
          writer.endObject()
     }
}
