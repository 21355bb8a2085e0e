/*
 * Drives the chat screen through Compose test finders and checks both what it renders and what the
 * server ends up holding. Each test seeds entries with agentPosts or a RestClient call, opens the
 * screen and then waits for semantic nodes. Server state is read back with
 * retrieveConversationEntries and filtered to message entries sent from this device. Where a
 * result depends on timing, the test polls with eventually or sleeps past the reply throttle
 * instead of asserting at once. Picker and browser launches are answered or inspected through
 * Robolectric's activity shadow.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.internal.api.rest.RestClient
import com.salesforce.android.smi.ui.ChatTest
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.extensions.ThrottledConversationClient
import com.salesforce.android.smi.ui.internal.common.domain.extensions.getRawText
import java.io.File
import kotlinx.coroutines.runBlocking
import messagingserver.MessagingServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Each job of the chat feed, from the opened chat screen against the stand-in server. */
class ChatFeedTest : ChatTest() {
    /**
     * A getter, so the finder is built anew each time it is read rather than when the test
     * instance is constructed.
     */
    private val delivered get() = hasText(string(R.string.smi_delivery_status_delivered))

    /**
     * Reads up to 50 entries and keeps only message payloads whose sender is local, so agent
     * posts, participant changes and routing entries never count. The cast to Result.Success
     * throws ClassCastException on a failed call, which fails the test.
     */
    private fun serverMessages(): List<ConversationEntry> = runBlocking {
        (RestClient(configuration).retrieveConversationEntries(conversationId, 50, null) as Result.Success).data
            .filter { it.sender.isLocal && it.payload is EntryPayload.MessagePayload }
    }

    /**
     * Top edge in root coordinates once the text shows; a smaller value is higher on screen, which
     * is how the order of two rows is compared.
     */
    private fun top(text: String): Float = await(hasText(text)).getBoundsInRoot().top.value

    @Test
    fun historyShowsInOrderGroupedWithDateBreaksThenTypingAndTheUnreadBadge() {
        // The conversation is created before anything is posted, so the twenty messages already
        // exist as history when the screen opens.
        runBlocking { RestClient(configuration).createConversation(conversationId, emptyMap(), false) }
        // Posts History 0 through History 19, oldest first.
        repeat(20) { agentPosts("Message", text("History $it")) }
        open()

        // The two newest rows keep their sending order, with the older one above.
        assertTrue(top("History 18") < top("History 19"))
        // Consecutive messages from one sender form a group, so the sender label appears on only
        // one node among the rows the feed has composed.
        assertEquals(1, compose.onAllNodes(hasText("agent")).fetchSemanticsNodes().size)
        agentPosts("TypingStartedIndicator")
        // The typing indicator is found by its accessibility text, which carries the agent's name.
        await(hasContentDescription(string(R.string.smi_typing_indicator_accessibility, "agent")))
        scrollFeedTo(hasText("History 0"))
        // The day's header stands above the oldest entry, which the scroll may leave at the top edge.
        scrollFeedTo(hasText("Today", substring = true))
        // This arrives while the feed is scrolled away from the newest row, so it is expected to
        // raise the new-messages badge.
        agentPosts("Message", text("Fresh"))
        await(hasText(string(R.string.smi_feed_new_messages)))
    }

    @Test
    fun typedTextIsSentAndHeldByTheServerWhileAnEmptyFieldSendsNothing() {
        open()
        // The send button is found by its content description. It stays disabled while the input
        // field is empty.
        val send = hasContentDescription(string(R.string.smi_feed_input_button))
        await(send).assertIsNotEnabled()

        compose.onNode(hasSetTextAction()).performTextInput("Hello there")
        compose.onNode(send).performClick()
        await(hasText("Hello there"))
        // Waiting for the delivered status means the server has accepted the entry before it is
        // queried.
        await(delivered)
        // Exactly one local message proves that the single press sent the text once.
        assertEquals(listOf("Hello there"), serverMessages().map { it.getRawText() })
    }

    @Test
    fun aPictureAndAPdfAreSentAndTheRefusedOneIsRetried() {
        // The 100-byte photo stays far under the size limit.
        val photo = File(context.cacheDir, "photo.png").apply { writeBytes(ByteArray(100)) }
        // One byte past FILE_SIZE_LIMIT megabytes, so this upload is refused.
        val pdf = File(context.cacheDir, "manual.pdf").apply { writeBytes(ByteArray(FILE_SIZE_LIMIT * MessagingServer.MEGABYTE + 1)) }
        open()
        attach(R.string.smi_feed_action_menu_photo_send, photo)
        attach(R.string.smi_feed_action_menu_file_send, pdf)
        // A single press sends both queued attachments.
        compose.onNode(hasContentDescription(string(R.string.smi_feed_input_button))).performClick()

        // The refusal text shows the limit followed by the localized megabyte unit.
        val refused = await(hasText(string(R.string.smi_file_size_exceeded, "${FILE_SIZE_LIMIT}${string(R.string.smi_file_size_megabyte)}")))
        // The file is cut to exactly the limit, so the retry is expected to be accepted.
        pdf.writeBytes(ByteArray(FILE_SIZE_LIMIT * MessagingServer.MEGABYTE))
        refused.performClick()
        await(hasText(string(R.string.smi_alert_action_retry))).performClick()
        // Both the photo and the PDF end up held by the server as local message entries.
        eventually { serverMessages().size == 2 }
        await(delivered)
    }

    /** Picks [file] through the bottom sheet's [action], answering the picker it opens. */
    private fun attach(action: Int, file: File) {
        await(hasContentDescription(string(R.string.smi_chat_add_button))).performClick()
        await(hasText(string(action))).performClick()
        // Lets the click's effects run, so the picker activity has been launched before the shadow
        // is asked for it.
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            // Answers the picker with RESULT_OK and the file's URI as data, as a real picker
            // returning a choice would.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun aLongPressCopiesTheMessageText() {
        open()
        agentPosts("Message", text("Copy this text"))
        // The long press opens the message's menu, which offers the copy action.
        await(hasText("Copy this text")).performTouchInput { longClick() }
        await(hasText(string(R.string.smi_message_copy))).performClick()

        val clipboard = context.getSystemService(ClipboardManager::class.java)
        // Reads the text of the first clip item; any null along the way fails the comparison.
        assertEquals("Copy this text", clipboard?.primaryClip?.getItemAt(0)?.text)
    }

    @Test
    fun choicesAreAnsweredAndShowSelectedAndARichLinkOpens() {
        open()
        // Quick replies with one option, whose id is q1 and whose title is Yes.
        agentPosts("Message", message(mapOf("formatType" to "QuickRepliesFormat", "text" to "Ready?", "optionItems" to listOf(option("q1", "Yes")))))
        // Requiring a click action picks the reply button rather than any other node showing the
        // same text.
        await(hasText("Yes") and hasClickAction()).performClick()
        agentPosts("Message", message(mapOf("formatType" to "DisplayableOptionsFormat", "text" to "Colour?", "optionItems" to listOf(option("l1", "Red"), option("l2", "Blue")))))
        // A reply sent within the throttle's interval of the last one is dropped, as a double tap is.
        Thread.sleep(ThrottledConversationClient.THROTTLE_INTERVAL)
        await(hasText("Red") and hasClickAction()).performClick()
        // Once Red is chosen, the other option Blue is expected to be shown disabled.
        await(hasText("Blue") and isNotEnabled())
        // A carousel card with one Buy interaction; the carousel has no images.
        val card = mapOf("type" to "TitleItemWithInteractions", "titleItem" to mapOf("type" to "TitleImageItem", "title" to "Wallbox"), "interactionItems" to listOf(option("c1", "Buy")))
        agentPosts("Message", message(mapOf("formatType" to "CarouselFormat", "images" to emptyList<Any>(), "items" to listOf(card))))
        Thread.sleep(ThrottledConversationClient.THROTTLE_INTERVAL)
        await(hasText("Buy")).performClick()

        await(hasContentDescription(string(R.string.smi_carousel_selected_icon_accessibility)))
        // Three local replies: Yes, Red and Buy.
        eventually { serverMessages().size == 3 }
        val link = mapOf("type" to "ImageAsset", "id" to "i1", "mimeType" to "image/png", "isGif" to false)
        // The rich link is posted as a StaticContentMessage whose link item carries the title and
        // URL.
        agentPosts("Message", message(mapOf("formatType" to "RichLinkFormat", "linkItem" to mapOf("titleItem" to mapOf("type" to "DefaultTitleItem", "title" to "Manual"), "url" to "https://example.com/manual"), "image" to link), "StaticContentMessage"))
        await(hasText("Manual")).performClick()
        // Clicking the link is expected to launch an activity whose data is the link's URL.
        scenario.onActivity { assertEquals(Uri.parse("https://example.com/manual"), shadowOf(it).nextStartedActivity.data) }
    }

    @Test
    fun systemEntriesRenderAndLosingTheEventStreamShowsTheOfflineBanner() {
        open()
        val ann = mapOf("subject" to "ann", "role" to "Agent", "displayName" to "Ann")
        // Adding Ann as a participant should show the joined text; removing her below should show
        // the left text.
        agentPosts("ParticipantChanged", mapOf("entries" to listOf(mapOf("operation" to "add", "participant" to ann))))
        await(hasText(string(R.string.smi_participant_changed_joined, "Ann")))
        agentPosts("ParticipantChanged", mapOf("entries" to listOf(mapOf("operation" to "remove", "participant" to ann))))
        await(hasText(string(R.string.smi_participant_changed_left, "Ann")))
        val waitTime = mapOf("estimatedWaitTimeInSeconds" to 300)
        agentPosts("RoutingResult", mapOf("recordId" to "r1", "failureType" to "None", "routingType" to "Initial", "failureReason" to "", "estimatedWaitTime" to waitTime, "isEwtAvailable" to true))
        // The estimated wait of 300 seconds is shown in whole minutes: 300 / 60 = 5.
        await(hasText(string(R.string.smi_routing_wait_resolved_minutes, "5")))
        // The URL holds an {order} placeholder with a matching parameter; only the title is
        // checked here.
        val webView = mapOf("formatType" to "WebViewFormat", "url" to "https://example.com/orders/{order}", "title" to mapOf("type" to "DefaultTitleItem", "title" to "Your order"), "parameters" to mapOf("order" to "42"))
        // The third argument posts this entry with a System sender instead of the default one.
        agentPosts("Message", message(webView, "StaticContentMessage"), mapOf("subject" to "system", "role" to "System"))
        await(hasText("Your order"))
        // An entry type the feed doesn't know is shown as the unknown-entry placeholder.
        agentPosts("SomethingNew")
        await(hasContentDescription(string(R.string.smi_unknown_entry_accessibility)))
        server.stop()
        // Stopping the server ends the event stream, and the feed is expected to show the offline
        // banner.
        await(hasText(string(R.string.smi_banner_offline)))
    }
}
