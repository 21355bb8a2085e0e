/*
 * Checks the shared Moshi instance's JSON handling of conversation entry payloads and remote
 * configuration. The payload adapter reads each sample document, and the test asserts the concrete
 * subclass picked from entryType. It then writes the payload back and compares both documents
 * after reading them as generic values, so key order and number formatting don't matter. The test
 * also reads an unknown entry type, and a pre-chat configuration with a choice list and terms.
 */
package com.salesforce.android.smi.network.internal.api

import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.prechat.PreChatFieldType
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceListField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MoshiProviderTest {
    /**
     * Adapter for the EntryPayload base type; the entryType field picks the subclass it reads
     * into.
     */
    private val payloadAdapter = MoshiProvider.moshi.adapter(EntryPayload::class.java)
    /**
     * Reads JSON into plain maps, lists, strings, numbers and booleans, a form that compares by
     * content whatever the key order.
     */
    private val anyAdapter = MoshiProvider.moshi.adapter(Any::class.java)

    /**
     * Pairs of expected payload class and JSON sample. The message samples cover static content,
     * choices, form and form response messages, nested through the messageType, formatType and
     * type discriminators.
     */
    private val documents = listOf(
        EntryPayload.MessagePayload::class to """{"entryType":"Message","abstractMessage":{"messageType":"StaticContentMessage","id":"m1","staticContent":{"formatType":"TextFormat","text":"Hello"},"routingAttributes":{"queue":"support"},"isNewMessagingSession":true}}""",
        EntryPayload.MessagePayload::class to """{"entryType":"Message","abstractMessage":{"messageType":"ChoicesMessage","id":"m2","content":{"formatType":"QuickRepliesFormat","text":"Pick one","optionItems":[{"type":"TitleOptionItem","optionId":"o1","titleItem":{"type":"DefaultTitleItem","title":"Yes"}}]}}}""",
        EntryPayload.MessagePayload::class to """{"entryType":"Message","abstractMessage":{"messageType":"FormMessage","id":"m3","content":{"formatType":"InputsFormat","message":{"type":"DefaultTitleItem","title":"Survey"},"sections":[{"type":"SingleInputSection","input":{"type":"TextInput","id":"i1","label":{"type":"DefaultTitleItem","title":"Email"},"required":true,"textInputType":"SingleLine","textContentType":"EmailAddress"},"submitForm":true}]}}}""",
        EntryPayload.MessagePayload::class to """{"entryType":"Message","abstractMessage":{"messageType":"FormResponseMessage","id":"m4","inReplyToMessageId":"m3","formResponse":{"formatType":"ResultFormResponseFormat","result":{"type":"FormErrorResult","message":"Failed"}},"channelAddressIdentifier":"c1","routingAttributes":{},"isNewMessagingSession":false}}""",
        EntryPayload.TypingIndicatorPayload::class to """{"entryType":"TypingIndicator","id":"t1","startedTimestamp":1700000000000}""",
        EntryPayload.AcknowledgeDeliveryPayload::class to """{"entryType":"DeliveryAcknowledgement","id":"d1","acknowledgedConversationEntryIdentifier":"e1","acknowledgementTimestamp":1700000000001}""",
        EntryPayload.AcknowledgeReadPayload::class to """{"entryType":"ReadAcknowledgement","id":"r1","acknowledgedConversationEntryIdentifier":"e1","acknowledgementTimestamp":1700000000002}""",
        EntryPayload.ParticipantChangedPayload::class to """{"entryType":"ParticipantChanged","id":"p1","entries":[{"operation":"add","participant":{"subject":"agent1","isLocal":false,"role":"Agent","clientMenu":{"optionItems":[{"id":"x1","value":"transfer","title":"Transfer"}]}},"displayName":"Ann"}]}""",
        EntryPayload.RoutingResultPayload::class to """{"entryType":"RoutingResult","id":"rr1","recordId":"rec1","failureType":"None","routingType":"Initial","failureReason":"","estimatedWaitTime":{"estimatedWaitTimeInSeconds":30},"isEwtAvailable":true}""",
        EntryPayload.RoutingWorkResultPayload::class to """{"entryType":"RoutingWorkResult","id":"w1","workType":"Accepted"}""",
        EntryPayload.UnknownEntryPayload::class to """{"entryType":"Unknown","id":"u1"}""",
    )

    @Test
    fun eachPayloadKindReadsIntoItsClassAndWritesBackTheSameContent() {
        for ((payloadClass, json) in documents) {
            val payload = payloadAdapter.fromJson(json)!!
            // The JSON sample is the assertion message, so a failure names the sample that broke.
            assertEquals(json, payloadClass, payload::class)
            // Comparing parsed trees rather than strings lets the written JSON order keys
            // differently. It still must not drop, add or change any field, so the timestamp
            // 1700000000000 has to read back as the same number.
            assertEquals(json, anyAdapter.fromJson(json), anyAdapter.fromJson(payloadAdapter.toJson(payload)))
        }
    }

    @Test
    fun anUnknownEntryTypeReadsAsAnUnknownPayload() {
        // An entryType with no matching subclass falls back to UnknownEntryPayload instead of
        // failing to read.
        assertTrue(payloadAdapter.fromJson("""{"entryType":"SomethingNew","id":"u2"}""") is EntryPayload.UnknownEntryPayload)
    }

    @Test
    fun remoteConfigurationReadsTextAndChoiceListFieldsAndTerms() {
        // The second field carries both a choiceListId and a nested choiceList, and is expected to
        // read as a ChoiceListField holding that list.
        val json = """{"forms":[{"formFields":[{"name":"Email","labels":{"display":"Email"},"type":"Email","maxLength":80,"required":true},""" +
            """{"name":"Topic","labels":{"display":"Topic"},"type":"ChoiceList","maxLength":20,"choiceListId":"topics","choiceList":{"choiceListId":"topics",""" +
            """"choiceListValues":[{"order":0,"choiceListValueId":"b","choiceListValueName":"Billing","isDefaultValue":true,"label":"Billing"}]}}]}],""" +
            """"termsAndConditions":{"isTermsAndConditionsEnabled":true,"isTermsAndConditionsRequired":true,"label":"Accept"}}"""
        val configuration = MoshiProvider.moshi.adapter(RemoteConfiguration::class.java).fromJson(json)!!
        val fields = configuration.forms.first().formFields
        // The type string "Email" maps to PreChatFieldType.Email.
        assertEquals(PreChatFieldType.Email, fields[0].type)
        assertEquals("Billing", (fields[1] as ChoiceListField).choiceList.choiceListValues.first().choiceListValueName)
        assertTrue(configuration.termsAndConditions!!.isTermsAndConditionsEnabled)
    }
}
