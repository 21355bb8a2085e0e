/*
 * Room type converters that store ids and URLs as text and store domain values as JSON through
 * Moshi adapters, then read them back. Each adapter is built once per converter instance from the
 * shared Moshi, which must be able to handle the payload, participant and pre-chat types or
 * adapter creation throws. Nullable pairs map null to a SQL NULL. The non-null readers assert the
 * parsed value, so stored JSON null text throws instead of returning null.
 */
package com.salesforce.android.smi.core.internal.data.local

import androidx.room.TypeConverter
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.data.domain.participant.ParticipantClientMenu
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import com.salesforce.android.smi.network.internal.api.MoshiProvider
import com.squareup.moshi.Types
import java.net.URL
import java.util.UUID

/**
 * Ids and URLs are stored as text, domain values as their JSON.
 */
internal class CoreDatabaseConverters {
    private val moshi = MoshiProvider.moshi
    private val payloadAdapter = moshi.adapter(EntryPayload::class.java)
    private val participantAdapter = moshi.adapter(CoreParticipant::class.java)
    private val clientMenuAdapter = moshi.adapter(ParticipantClientMenu::class.java)
    private val termsAndConditionsAdapter = moshi.adapter(TermsAndConditions::class.java)
    /**
     * Generic element types are erased at runtime, so the list and map adapters need an explicit
     * parameterized type.
     */
    private val preChatFieldsAdapter = moshi.adapter<List<PreChatField>>(Types.newParameterizedType(List::class.java, PreChatField::class.java))
    private val parametersAdapter = moshi.adapter<Map<String, String>>(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))

    @TypeConverter fun fromUuid(value: UUID): String = value.toString()

    /**
     * A malformed stored id throws IllegalArgumentException from UUID.fromString.
     */
    @TypeConverter fun toUuid(value: String): UUID = UUID.fromString(value)

    /**
     * Writes URL.toString(), for example the web view URL bound in WebViewDao.updateUrl.
     */
    @TypeConverter fun fromUrl(value: URL): String = value.toString()

    @TypeConverter fun fromPayload(value: EntryPayload): String = payloadAdapter.toJson(value)

    /**
     * fromJson returns null for a JSON null literal, and the assertion turns that into a
     * NullPointerException.
     */
    @TypeConverter fun toPayload(value: String): EntryPayload = payloadAdapter.fromJson(value)!!

    @TypeConverter fun fromParticipant(value: CoreParticipant): String = participantAdapter.toJson(value)

    @TypeConverter fun toParticipant(value: String): CoreParticipant = participantAdapter.fromJson(value)!!

    /**
     * A null menu stays a SQL NULL rather than the JSON text null, and toClientMenu maps it back
     * to null.
     */
    @TypeConverter fun fromClientMenu(value: ParticipantClientMenu?): String? = value?.let(clientMenuAdapter::toJson)

    @TypeConverter fun toClientMenu(value: String?): ParticipantClientMenu? = value?.let(clientMenuAdapter::fromJson)

    @TypeConverter fun fromTermsAndConditions(value: TermsAndConditions?): String? = value?.let(termsAndConditionsAdapter::toJson)

    @TypeConverter fun toTermsAndConditions(value: String?): TermsAndConditions? = value?.let(termsAndConditionsAdapter::fromJson)

    @TypeConverter fun fromPreChatFields(value: List<PreChatField>?): String? = value?.let(preChatFieldsAdapter::toJson)

    @TypeConverter fun toPreChatFields(value: String?): List<PreChatField>? = value?.let(preChatFieldsAdapter::fromJson)

    /**
     * Parameters must not be null; an empty map is stored as {}.
     */
    @TypeConverter fun fromParameters(value: Map<String, String>): String = parametersAdapter.toJson(value)

    @TypeConverter fun toParameters(value: String): Map<String, String> = parametersAdapter.fromJson(value)!!
}
