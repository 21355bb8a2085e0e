package com.salesforce.android.smi.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.salesforce.android.smi.core.CoreConfiguration
import com.salesforce.android.smi.core.internal.InternalCoreClientFactory
import com.squareup.moshi.Moshi
import java.io.File
import java.net.URL
import java.util.UUID
import messagingserver.MessagingServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * The chat screen on a new conversation of the stand-in messaging server. Its deployment keeps
 * only the hidden pre-chat fields, so the chat opens on the feed; the agent's side posts with
 * [agentPosts].
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
abstract class ChatTest(
    protected val deployment: Map<String, Any?> = hiddenPreChatOnly(MessagingServer.readConfiguration(File("stubs/messagingserver/configuration.json"))),
) {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected val server: MessagingServer = MessagingServer(deployment).start()
    protected val conversationId: UUID = UUID.randomUUID()
    protected val configuration = UIConfiguration(
        CoreConfiguration(URL(server.url), deployment["organizationId"] as String, deployment["developerName"] as String),
        conversationId,
    )
    protected lateinit var scenario: ActivityScenario<MessagingInappActivity>

    @After
    fun closeChat() {
        if (::scenario.isInitialized) scenario.close()
        InternalCoreClientFactory.destroy(context)
        runCatching { server.stop() }
        // FileProvider keeps its roots in a static cache, which would hold this test's data folder for the next.
        synchronized(FileProvider::class.java) { ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear() }
    }

    /** Opens the chat screen and waits for its frame, or for what [shows] finds. */
    protected fun open(
        intent: Intent = Intent(context, MessagingInappActivity::class.java).putExtra(MessagingInappActivity.CONFIGURATION_ARG, configuration),
        shows: SemanticsMatcher = hasContentDescription(string(R.string.smi_chat_feed_actions)),
    ) {
        scenario = ActivityScenario.launch(intent)
        await(shows)
    }

    /** Waits for [condition], letting the main thread run between checks. */
    protected fun eventually(condition: () -> Boolean) = compose.waitUntil(TIMEOUT_MILLIS) { compose.waitForIdle(); condition() }

    /** The node [matcher] finds once it shows. */
    protected fun await(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        eventually { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(matcher)
    }

    /** Scrolls the feed until what [matcher] finds is on screen. */
    protected fun scrollFeedTo(matcher: SemanticsMatcher) =
        eventually { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(matcher) }.isSuccess }

    protected fun agentPosts(entryType: String, payload: Map<String, Any?> = emptyMap(), sender: Map<String, Any?>? = null) {
        val body = mapOf("entryType" to entryType, "entryPayload" to payload, "sender" to sender)
        assertTrue(server.postAgentEntry(conversationId.toString(), body).first < 300)
    }

    /** The pre-chat values the server holds for the conversation; null before it exists there. */
    protected fun serverPreChatValues(): Map<*, *>? {
        val connection = URL("${server.url}conversations").openConnection()
        connection.setRequestProperty("X-Org-Id", deployment["organizationId"] as String)
        connection.setRequestProperty("X-Developer-Name", deployment["developerName"] as String)
        val page = Moshi.Builder().build().adapter(Map::class.java).fromJson(connection.getInputStream().reader().readText())!!
        return (page["conversations"] as List<*>).map { it as Map<*, *> }.firstOrNull { it["conversationId"] == "$conversationId" }?.get("preChatFields") as Map<*, *>?
    }

    protected fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

    companion object {
        const val TIMEOUT_MILLIS = 10_000L
        const val FILE_SIZE_LIMIT = 1

        fun message(content: Map<String, Any?>, messageType: String = "ChoicesMessage"): Map<String, Any?> = mapOf(
            "abstractMessage" to mapOf("messageType" to messageType, "id" to UUID.randomUUID().toString()) +
                if (messageType == "StaticContentMessage") mapOf("staticContent" to content) else mapOf("content" to content),
        )

        fun text(text: String) = message(mapOf("formatType" to "TextFormat", "text" to text), "StaticContentMessage")

        fun option(id: String, title: String) = mapOf("type" to "TitleOptionItem", "optionId" to id, "titleItem" to mapOf("type" to "DefaultTitleItem", "title" to title))

        /** The deployment without its visible pre-chat fields and terms, with a small upload limit. */
        @Suppress("UNCHECKED_CAST")
        private fun hiddenPreChatOnly(deployment: Map<String, Any?>): Map<String, Any?> {
            val forms = ((deployment["remoteConfiguration"] as Map<String, Any?>)["forms"] as List<Map<String, Any?>>)
                .map { it + ("formFields" to emptyList<Any>()) }
            return deployment + mapOf("remoteConfiguration" to mapOf("forms" to forms), "fileSizeLimit" to FILE_SIZE_LIMIT)
        }
    }
}
