/*
 * Tests the options screen opened from the chat feed in two ways. The first picks a client menu
 * item, which returns to the feed and sends the item's title as a local reply. The second covers
 * message search: no matches, the listed results, jumping to a hit, and the recent-search list.
 * serverEntries returns the first 50 entries without filtering. Result rows are checked against
 * each entry's sender name and its time formatted through DateUtils.
 */
package com.salesforce.android.smi.ui.internal.screens.options

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.internal.api.rest.RestClient
import com.salesforce.android.smi.ui.ChatTest
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.DateUtils
import com.salesforce.android.smi.ui.internal.common.domain.extensions.getRawText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The options screen's jobs, from the opened chat screen against the stand-in server. */
class ConversationOptionsTest : ChatTest() {
    private val options get() = hasContentDescription(string(R.string.smi_chat_feed_actions))

    /**
     * The search field is recognized by its placeholder text.
     */
    private val searchField get() = hasSetTextAction() and hasText(string(R.string.smi_message_search_placeholder))

    private fun serverEntries() = runBlocking {
        (RestClient(configuration).retrieveConversationEntries(conversationId, 50, null) as Result.Success).data
    }

    @Test
    fun aClientMenuItemIsSentAsAReplyAndTheFeedReturns() {
        open()
        // The agent joins with the server's client menu, then sends a message as a sender that carries none.
        agentPosts("ParticipantChanged", mapOf("entries" to listOf(mapOf("operation" to "add", "participant" to mapOf("subject" to "agent", "role" to "Agent", "displayName" to "Ann")))))
        agentPosts("Message", text("Hello"))
        await(hasText("Hello"))
        compose.onNode(options).performClick()

        // Both menu items are listed once the options screen opens.
        await(hasText("End the chat"))
        await(hasText("Talk to an agent")).performClick()
        await(options)
        // The chosen item's title reaches the server as a locally sent entry.
        eventually { serverEntries().any { it.sender.isLocal && it.getRawText() == "Talk to an agent" } }
    }

    @Test
    fun searchListsMatchesJumpsToTheChosenOneAndKeepsTheQueryAmongRecents() {
        runBlocking { RestClient(configuration).createConversation(conversationId, emptyMap(), false) }
        (listOf("My wallbox is slow", "Reset the wallbox") + List(8) { "Filler $it" }).forEach { agentPosts("Message", text(it)) }
        open()
        // Search looks through the rows the feed has loaded, so the feed is scrolled back to the first message.
        scrollFeedTo(hasText("My wallbox is slow"))
        compose.onNode(options).performClick()
        await(searchField).performClick()
        val search = compose.onNode(hasSetTextAction())

        // A query nothing matches shows the no-results text.
        search.performTextReplacement("nowhere")
        await(hasText(string(R.string.smi_no_search_results)))
        search.performTextReplacement("wallbox")
        // Each result shows the sender's name and the time.
        serverEntries().filter { it.getRawText()?.contains("wallbox") == true }.forEach {
            // Each hit's row shows the message text, with the sender's name and formatted time
            // inside it.
            await(hasText(it.getRawText()!!) and hasAnyDescendant(hasText(it.senderDisplayName) and hasText(DateUtils.timestampToTimeFormat(it.timestamp))))
        }
        compose.onNode(hasText("Reset the wallbox")).performClick()
        await(options)
        // A message arriving then leaves the feed on the hit; back at the bottom, the feed follows the newest row again.
        val top = await(hasText("Reset the wallbox")).getBoundsInRoot().top
        val feed = compose.onNode(hasScrollToIndexAction())
        val hit = serverEntries().first { it.getRawText() == "Reset the wallbox" }.entryId
        // IndexForKey maps the entry id to its current index in the feed's lazy list, read fresh
        // on each call.
        val hitIndex = { feed.fetchSemanticsNode().config[SemanticsProperties.IndexForKey](hit) }
        val index = hitIndex()
        agentPosts("Message", text("Later"))
        // The hit's index grows once the new row is added, so new rows come in at lower indexes.
        eventually { hitIndex() > index }
        // Its position on screen is unchanged, so the feed stayed on the hit.
        assertEquals(top, compose.onNode(hasText("Reset the wallbox")).getBoundsInRoot().top)
        // Index 0 is therefore the newest end of the feed.
        feed.performScrollToIndex(0)
        agentPosts("Message", text("Latest"))
        // With the feed at the bottom, the newest row is shown as it arrives.
        await(hasText("Latest"))

        compose.onNode(options).performClick()
        await(searchField).performClick()
        // The clickable child of the wallbox recent entry is pressed; afterwards the list shows
        // that it has no recent searches.
        await(hasClickAction() and hasParent(hasText("wallbox"))).performClick()
        await(hasText(string(R.string.smi_no_recent_searches)))
    }
}
