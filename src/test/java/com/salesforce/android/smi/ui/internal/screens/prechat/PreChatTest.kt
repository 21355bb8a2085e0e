/*
 * Tests the pre-chat form in three cases: a new conversation, a conversation whose session has
 * closed, and one already started with answers. startConversation submits the answers through the
 * core client instead of the screen, so the screen then opens on an existing conversation. fill
 * and fillRequiredFields work on labelled text fields and on the form's toggles. The values the
 * server holds are compared through serverPreChatValues.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.internal.InternalCoreClientFactory
import com.salesforce.android.smi.ui.ChatTest
import com.salesforce.android.smi.ui.R
import java.io.File
import kotlinx.coroutines.runBlocking
import messagingserver.MessagingServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config

/** The pre-chat form of the stand-in server's own configuration, from the opened chat screen; tall enough to show it whole. */
@Config(qualifiers = "h1200dp")
class PreChatTest : ChatTest(MessagingServer.readConfiguration(File("stubs/messagingserver/configuration.json"))) {
    private val submit = hasText(string(R.string.smi_pre_chat_submit_button))
    private val feed = hasContentDescription(string(R.string.smi_chat_feed_actions))

    /**
     * Matches by substring, so a label still matches when the field adds a required marker or
     * other text around it.
     */
    private fun fill(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextInput(text)

    /** Fills in the required fields and accepts the terms, the last of the form's checkboxes. */
    private fun fillRequiredFields() {
        fill("First name", "Ann")
        fill("Email", "ann@example.com")
        // onFirst is the newsletter box and onLast is the terms box, as the expected values show.
        compose.onAllNodes(isToggleable()).onLast().performClick()
    }

    /** The conversation, created from this device with its pre-chat answers. */
    private fun startConversation() = runBlocking {
        // A core client built on the same configuration the screen uses.
        val client = InternalCoreClientFactory.create(context, configuration)
        val remoteConfiguration = (client.retrieveRemoteConfiguration() as Result.Success).data
        // Each form field takes its answer by field name; a field missing from the map gets an
        // empty string.
        remoteConfiguration.forms.first().formFields.forEach { it.userInput = mapOf("FirstName" to "Bo", "Email" to "bo@example.com", "Topic" to "Charging")[it.name].orEmpty() }
        // Terms are accepted as the string true; !! throws if the configuration has no terms.
        remoteConfiguration.termsAndConditions!!.userInput = "true"
        client.conversationClient(conversationId).submitRemoteConfiguration(remoteConfiguration)
    }

    @Test
    fun aNewConversationStartsWithTheFormWhichSendsNothingUntilItsRequiredFieldsAreFilled() {
        // open waits for the pre-chat title instead of the feed.
        open(shows = hasText(string(R.string.smi_pre_chat_title)))
        compose.onNode(submit).performClick()
        await(hasText(string(R.string.smi_pre_chat_error_field_required)))
        // null means no pre-chat values reached the server.
        assertNull(serverPreChatValues())

        fillRequiredFields()
        // Topic is picked from the options its field opens.
        compose.onNode(hasText("Topic*", substring = true)).performClick()
        await(hasText("Charging")).performClick()
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.onNode(submit).performClick()
        await(feed)
        await(hasText(string(R.string.smi_pre_chat_submission_review_title)))
        val expected = mapOf("FirstName" to "Ann", "Email" to "ann@example.com", "Topic" to "Charging", "Newsletter" to "true")
        // Only the four fields are sent; accepting the terms adds no entry of its own.
        assertEquals(expected, serverPreChatValues())
    }

    @Test
    fun afterTheSessionEndsTheButtonOpensTheFormAndGoesOnceItIsSubmitted() {
        startConversation()
        // A Closed work result ends the session, so the feed offers the pre-chat button.
        agentPosts("RoutingWorkResult", mapOf("workType" to "Closed"))
        open()
        await(hasText(string(R.string.smi_feed_pre_chat_button_text))).performClick()
        await(hasText(string(R.string.smi_pre_chat_title)))
        fillRequiredFields()
        compose.onNode(submit).performClick()

        await(feed)
        // Polled, because the button goes away only after the submission has been processed.
        eventually { compose.onAllNodes(hasText(string(R.string.smi_feed_pre_chat_button_text))).fetchSemanticsNodes().isEmpty() }
        assertEquals("Ann", serverPreChatValues()!!["FirstName"])
    }

    @Test
    fun theSubmittedAnswersCardOpensTheReadOnlyReceipt() {
        startConversation()
        agentPosts("Message", text("Hello Bo"))
        open()
        // The review card of the answers submitted by startConversation.
        await(hasText(string(R.string.smi_pre_chat_submission_review_title))).performClick()

        await(hasText("bo@example.com"))
        await(hasText("Charging"))
        // A disabled submit, together with Bo's values, marks the receipt as read-only.
        compose.onNode(submit).assertIsNotEnabled()
    }
}
