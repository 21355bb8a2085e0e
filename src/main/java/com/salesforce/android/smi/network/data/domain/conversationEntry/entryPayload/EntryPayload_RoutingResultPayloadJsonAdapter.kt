/*
 * Converts the routing result payload between a JSON object and EntryPayload.RoutingResultPayload
 * using Moshi. The constructor resolves one delegate adapter per field type from the given Moshi
 * instance. fromJson matches each key against the options table, hands the value to the adapter
 * for its type, and then builds the payload. toJson writes every property back under the same
 * keys. Six properties are required constructor arguments, while entryType and isEwtAvailable are
 * assigned afterwards and keep the payload's own values when they are absent from the JSON.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.EstimatedWaitTime
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingFailureType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EntryPayload_RoutingResultPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EntryPayload.RoutingResultPayload>() {
  /**
   * selectName returns a key's position in this table, and the when branches in fromJson depend on
   * that order. A new key must be added here together with a branch that uses its index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "recordId",
      "failureType", "routingType", "failureReason", "estimatedWaitTime", "entryType",
      "isEwtAvailable")

  /**
   * This single adapter is shared by id, recordId and failureReason, since all three are plain
   * strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val routingFailureTypeAdapter: JsonAdapter<RoutingFailureType> =
      moshi.adapter(RoutingFailureType::class.java, emptySet(), "failureType")

  private val routingTypeAdapter: JsonAdapter<RoutingType> =
      moshi.adapter(RoutingType::class.java, emptySet(), "routingType")

  private val estimatedWaitTimeAdapter: JsonAdapter<EstimatedWaitTime> =
      moshi.adapter(EstimatedWaitTime::class.java, emptySet(), "estimatedWaitTime")

  private val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType> =
      moshi.adapter(ConversationEntryType::class.java, emptySet(), "entryType")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isEwtAvailable")

  /**
   * The capacity of 55 is the exact length of the result: 21 characters for the prefix, 33 for the
   * class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("EntryPayload.RoutingResultPayload").append(')') }

  override fun fromJson(reader: JsonReader): EntryPayload.RoutingResultPayload {
    // Each property starts as null so that, after the loop, null means the key never appeared. A
    // key that is present with a JSON null is rejected inside the loop instead.
    var id: String? = null
    var recordId: String? = null
    var failureType: RoutingFailureType? = null
    var routingType: RoutingType? = null
    var failureReason: String? = null
    var estimatedWaitTime: EstimatedWaitTime? = null
    var entryType: ConversationEntryType? = null
    var isEwtAvailable: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

        1 -> recordId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recordId",
            "recordId", reader)

        2 -> failureType = routingFailureTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("failureType", "failureType", reader)

        3 -> routingType = routingTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("routingType", "routingType", reader)

        4 -> failureReason = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("failureReason", "failureReason", reader)

        5 -> estimatedWaitTime = estimatedWaitTimeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("estimatedWaitTime", "estimatedWaitTime", reader)

        6 -> entryType = conversationEntryTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("entryType", "entryType", reader)

        7 -> isEwtAvailable = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isEwtAvailable", "isEwtAvailable", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue moves the reader past the whole value, which may be a nested object or
          // array, before the next hasNext check.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing required keys are reported only after the whole object has been consumed, and they
    // are checked in argument order. For example, a body with only id and recordId fails on
    // failureType.
    return EntryPayload.RoutingResultPayload(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        recordId = recordId ?: throw Util.missingProperty("recordId", "recordId", reader),
        failureType = failureType ?: throw Util.missingProperty("failureType", "failureType",
            reader),
        routingType = routingType ?: throw Util.missingProperty("routingType", "routingType",
            reader),
        failureReason = failureReason ?: throw Util.missingProperty("failureReason", "failureReason",
            reader),
        estimatedWaitTime = estimatedWaitTime ?: throw
            Util.missingProperty("estimatedWaitTime", "estimatedWaitTime", reader)
    ).apply {
      // entryType and isEwtAvailable are optional in the JSON. When either is absent, the property
      // keeps whatever value the constructor initialised it to.
      this.entryType = entryType ?: this.entryType
      this.isEwtAvailable = isEwtAvailable ?: this.isEwtAvailable
    }
  }

  override fun toJson(writer: JsonWriter, value_: EntryPayload.RoutingResultPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All eight keys are always written, in the same order as the options table, so every key that
    // fromJson requires is present in the output.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("recordId")
    stringAdapter.toJson(writer, value_.recordId)
    writer.name("failureType")
    routingFailureTypeAdapter.toJson(writer, value_.failureType)
    writer.name("routingType")
    routingTypeAdapter.toJson(writer, value_.routingType)
    writer.name("failureReason")
    stringAdapter.toJson(writer, value_.failureReason)
    writer.name("estimatedWaitTime")
    estimatedWaitTimeAdapter.toJson(writer, value_.estimatedWaitTime)
    writer.name("entryType")
    conversationEntryTypeAdapter.toJson(writer, value_.entryType)
    writer.name("isEwtAvailable")
    booleanAdapter.toJson(writer, value_.isEwtAvailable)
    writer.endObject()
  }
}
