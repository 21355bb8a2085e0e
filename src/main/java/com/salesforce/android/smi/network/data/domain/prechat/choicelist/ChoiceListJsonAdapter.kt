/*
 * Converts ChoiceList to and from JSON with Moshi, reading and writing its two properties,
 * choiceListId and choiceListValues. The delegate adapters for String and List<ChoiceListValue>
 * are resolved once, at construction, and reused for every read and write. fromJson accepts keys
 * in any order and skips extra keys, but both properties must be present and non-null.
 */
package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ChoiceListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChoiceList>() {
    /**
     * selectName returns the index of the matched name in this list: 0 for choiceListId, 1 for
     * choiceListValues, or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("choiceListId",
            "choiceListValues")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "choiceListId")

    private val listOfChoiceListValueAdapter: JsonAdapter<List<ChoiceListValue>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ChoiceListValue::class.java),
            emptySet(), "choiceListValues")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ChoiceList").append(')')
    }

    override fun fromJson(reader: JsonReader): ChoiceList {
        var choiceListId: String? = null
        var choiceListValues: List<ChoiceListValue>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either property throws here at once rather than being stored.
                0 -> choiceListId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("choiceListId", "choiceListId", reader)
                1 -> choiceListValues = listOfChoiceListValueAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("choiceListValues", "choiceListValues", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key leaves its local null, which throws missingProperty here; if a key
        // repeats, the last value read wins.
        return ChoiceList(
                choiceListId = choiceListId ?: throw Util.missingProperty("choiceListId",
                        "choiceListId", reader),
                choiceListValues = choiceListValues ?: throw Util.missingProperty("choiceListValues",
                        "choiceListValues", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ChoiceList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are always written in this fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("choiceListId")
        stringAdapter.toJson(writer, value_.choiceListId)
        writer.name("choiceListValues")
        listOfChoiceListValueAdapter.toJson(writer, value_.choiceListValues)
        writer.endObject()
    }
}
