/*
 * Tests a four-section form message from start to finish. The form is serialized with Moshi into a
 * Message entry from the agent's side, opened from its card in the feed, and then moved through
 * section by section before it is either submitted or left. Every test starts inside the open form
 * through openTheForm. Submitted answers are read back from the server as FormResponseMessage
 * entries.
 */
package com.salesforce.android.smi.ui.internal.screens.form

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection.SingleInputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputValue
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem.TypedOptionItem.TitleOptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem.DefaultTitleItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.salesforce.android.smi.network.internal.api.MoshiProvider
import com.salesforce.android.smi.network.internal.api.rest.RestClient
import com.salesforce.android.smi.ui.ChatTest
import com.salesforce.android.smi.ui.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** A form the agent's side sends, opened from the chat screen against the stand-in server. */
class FormMessageTest : ChatTest() {
    private val next = hasText(string(R.string.smi_form_message_footer_next))
    /**
     * Back has no text of its own to match, so it is found as any clickable node sharing a parent
     * with Next.
     */
    private val back = hasClickAction() and hasAnySibling(next)

    /**
     * Each title serves both as the option's id and as its shown title, which is why the submitted
     * answers compare option ids against titles.
     */
    private fun options(vararg titles: String) = titles.map { TitleOptionItem(it, titleItem = DefaultTitleItem(it)) }

    /**
     * Name is required and capped at five characters. Extras allows several choices. The date
     * section starts on 2030-01-15 and carries submitForm, so its footer shows Submit where the
     * other sections show Next.
     */
    private val form = Message.FormMessage(
        "form-1",
        FormFormat.InputsFormat(
            DefaultTitleItem("Tell us about your charger"),
            DefaultTitleItem("Charger survey"),
            listOf(
                // Its next section names an input that no section holds, so Next goes on to the following one.
                SingleInputSection(Input.TextInput("name", DefaultTitleItem("Your name"), required = true, maximumCharacterCount = 5), nextSectionInputId = "phone"),
                SingleInputSection(Input.OptionPickerInput("power", DefaultTitleItem("Power"), optionItems = options("7 kW", "22 kW"))),
                SingleInputSection(Input.SelectInput("extras", DefaultTitleItem("Extras"), optionItems = options("Cable", "Stand"), multipleSelection = true)),
                SingleInputSection(Input.DatePickerInput("day", DefaultTitleItem("Install day"), dateOrTimeFormat = "yyyy-MM-dd", startDate = "2030-01-15"), submitForm = true),
            ),
        ),
    )

    /**
     * Every form response among the first 50 entries, read from the message payloads; other
     * entries are skipped by mapNotNull.
     */
    private fun formResponses(): List<Message.FormResponseMessage> = runBlocking {
        (RestClient(configuration).retrieveConversationEntries(conversationId, 50, null) as Result.Success).data
            .mapNotNull { (it.payload as? EntryPayload.MessagePayload)?.abstractMessage as? Message.FormResponseMessage }
    }

    @Before
    fun openTheForm() {
        // The conversation has to exist on the server before the form entry is posted into it.
        runBlocking { RestClient(configuration).createConversation(conversationId, emptyMap(), false) }
        // toJsonValue turns the form into plain maps and lists, which are posted as the entry's
        // abstractMessage.
        agentPosts("Message", mapOf("abstractMessage" to MoshiProvider.moshi.adapter(Message::class.java).toJsonValue(form)))
        open()
        // Clicking the form's card in the feed opens the form; its heading confirms that it
        // opened.
        await(hasText("Tell us about your charger")).performClick()
        await(hasText("Charger survey"))
    }

    @Test
    fun nextNeedsTheRequiredInputAndBackKeepsWhatWasTyped() {
        // Next with the required name still empty shows the required message and stays on the
        // section.
        compose.onNode(next).performClick()
        await(hasText(string(R.string.smi_form_message_text_input_required_message)))
        // Seven characters typed into a field capped at five.
        compose.onNode(hasSetTextAction()).performTextInput("Annabel")
        compose.onNode(next).performClick()
        // Since the first section's next input id names no section, Next moves on to Power.
        await(hasText("22 kW"))
        compose.onNode(back).performClick()
        // Back shows the name section again with Annab, the first five of the seven typed
        // characters.
        await(hasSetTextAction() and hasText("Annab"))
    }

    @Test
    fun submitOnTheLastSectionSendsTheAnswers() {
        compose.onNode(hasSetTextAction()).performTextInput("Ann")
        compose.onNode(next).performClick()
        await(hasText("22 kW")).performClick()
        compose.onNode(next).performClick()
        // Extras allows several choices, so Cable and Stand are both selected.
        await(hasText("Cable")).performClick()
        compose.onNode(hasText("Stand")).performClick()
        compose.onNode(next).performClick()
        // The date is left untouched, so it keeps the section's start date.
        await(hasText(string(R.string.smi_form_message_footer_submit))).performClick()

        await(hasText(string(R.string.smi_form_message_result_submitting)))
        eventually { formResponses().isNotEmpty() }
        // single() fails the test if anything other than one response was sent.
        val answers = (formResponses().single().content as FormResponseFormat.InputsFormResponseFormat).inputValues
        // The answers follow the order of the sections. Options are reported by optionId, which
        // equals the title, and the date is the untouched start date.
        assertEquals(
            listOf("Ann", listOf("22 kW"), listOf("Cable", "Stand"), "2030-01-15"),
            answers.map { value ->
                when (value) {
                    is InputValue.TextInputValue -> value.value
                    is InputValue.SelectedOptionsInputValue -> value.selectedOptions.map { it.optionId }
                    is InputValue.DatePickerInputValue -> value.value
                }
            },
        )
        // The answered form doesn't open again.
        compose.onNode(hasText("Tell us about your charger")).performClick()
        // Lets the click's effects settle, so that an absent heading means the form didn't open
        // rather than that it hadn't opened yet.
        compose.waitForIdle()
        compose.onAllNodes(hasText("Charger survey")).assertCountEquals(0)
    }

    @Test
    fun closingAsksFirstThenResumesOrLeavesWithoutSending() {
        // The form's close control is the clickable node labelled as back navigation.
        val close = hasClickAction() and hasContentDescription(string(R.string.smi_navigation_back))
        compose.onNode(close).performClick()
        // Resume returns to the form, which shows its text field again.
        await(hasText(string(R.string.smi_form_leave_action_resume))).performClick()
        await(hasSetTextAction())
        compose.onNode(close).performClick()
        await(hasText(string(R.string.smi_form_leave_action_leave))).performClick()

        // Leaving the form shows the chat feed again.
        await(hasContentDescription(string(R.string.smi_chat_feed_actions)))
        // Leaving the form sends no response.
        assertEquals(emptyList<Message>(), formResponses())
    }
}
