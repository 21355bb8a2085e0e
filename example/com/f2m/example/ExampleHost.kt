/*
 * Drives two native modules inside a Robolectric test the way a JavaScript host would. Each module
 * gets an app context whose event callback prints every event it sends. Its definition's onCreate
 * runs first, and then its functions are called by name with plain arguments. The wallbox part
 * scans, connects, writes and disconnects while device broadcasts are sent into the app, and the
 * main looper is idled after every call and broadcast so receivers have run before anything is
 * printed. The chat part starts a local messaging server, opens the chat screens the messaging
 * module launches, and walks the pre-chat form, the agent's messages and the attachment viewer,
 * printing each screen's texts.
 */
package com.f2m.example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.brivanor.easywallboxmanager.EasyWallboxManagerModule
import com.f2m.sfmessaging.SFMessagingActivity
import com.f2m.sfmessaging.SfMessagingModule
import com.salesforce.android.smi.ui.MessagingInappActivity
import com.salesforce.android.smi.ui.R
import com.silabs.bgxpress.BGXpressService
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.io.ByteArrayOutputStream
import java.io.File
import messagingserver.MessagingServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start: plays the Expo host's part under Robolectric. It creates the modules the way Expo does (OnCreate,
 * then functions called by name with JavaScript-like arguments), stands in for the radio's broadcasts, and
 * prints every event the modules send. Run with `mvn -B -q test -Pstart`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ExampleHost {
    /** The input of the run: the devices the radio finds and what is written to the first one. */
    private val devices = linkedMapOf("Wallbox-Garage" to "5f1c2a34-0001", "Wallbox-Carport" to "5f1c2a34-0002")
    /**
     * Passed to writeToDevice for the first device; the service's lastWrite is printed right after
     * it, so the two can be compared.
     */
    private val dataToWrite = "START_CHARGING"

    /** The chat's input: the stand-in server's deployment, the conversation, the pre-chat answers and the agent's reply. */
    private val deployment = MessagingServer.readConfiguration(File("stubs/messagingserver/configuration.json"))
    /**
     * The same id is passed to initialize and used for every agent entry posted to the server, so
     * those entries land in the conversation the screen shows.
     */
    private val conversationId = "6f1d2c3b-5e4a-4b7c-9d8e-0a1b2c3d4e5f"
    /**
     * Each key is matched as a substring of a text field's label, and its answer is typed into
     * that field.
     */
    private val preChatAnswers = mapOf("First name" to "Ann", "Email" to "ann@example.com")
    /**
     * Posted as the body of a text message and then waited for on screen as exact text.
     */
    private val agentReply = "Hello Ann, how can I help with your wallbox?"

    /** What Ann picks from the client menu, and the files the agent then sends in one entry (two pictures and a PDF). */
    private val clientMenuChoice = "Talk to an agent"
    /**
     * Each pair is a name and a MIME type. The PDF type picks a PdfAsset with fixed minimal bytes,
     * and any other type picks an ImageAsset with a generated PNG. The number of pairs is also the
     * number of attachment nodes waited for.
     */
    private val agentFiles = listOf("front.png" to "image/png", "back.png" to "image/png", "manual.pdf" to "application/pdf")

    /**
     * Created empty because the activities are launched by the run itself; the rule only reads the
     * Compose semantics of whatever activity is showing.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Shared by both modules' contexts, and used for broadcasts and resource strings.
     */
    private val application = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A plain activity set up by Robolectric. It is the current activity of each module context,
     * and what the messaging module starts from it is read back as its next started intent.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun run() {
        val wallbox = create(EasyWallboxManagerModule())
        // Only the first device is used after discovery: it is connected to and written to, and
        // its uuid goes into the device info broadcast.
        val (first, _) = devices.entries.first()
        // Called before startScan, as a JavaScript listener would be attached before scanning.
        wallbox.js("addListener", "onScannerScanStateChanged")
        wallbox.js("startScan")
        // Each device is announced as one discovery broadcast carrying a map with its name and
        // uuid, in the map's insertion order.
        devices.forEach { (name, uuid) ->
            radio(BGXpressService.BGX_SCAN_DEVICE_DISCOVERED) { putExtra("DeviceRecord", hashMapOf("name" to name, "uuid" to uuid)) }
        }
        wallbox.js("connect", first)
        wallbox.js("writeToDevice", first, dataToWrite)
        // Read right after writeToDevice, so it shows what reached the service side.
        println("device received: ${BGXpressService.lastWrite}")
        radio(BGXpressService.BGX_DATA_RECEIVED) { putExtra("data", "CHARGING") }
        radio(BGXpressService.BGX_DEVICE_INFO) { putExtra("bgx-device-uuid", devices[first]).putExtra("bgx-part-id", "BGX13P").putExtra("bgx-part-identifier", "A1") }
        radio(BGXpressService.BGX_MTU_CHANGE) { putExtra("status", 0).putExtra("mtu", 247) }
        // The error broadcast arrives while still connected, so the module's handling of it is
        // printed before disconnect.
        radio(BGXpressService.BGX_CONNECTION_ERROR) { putExtra("status", 8) }
        wallbox.js("disconnect", first)
        wallbox.js("stopScan")
        // The chat runs after the wallbox module has finished, in the same test.
        chat()
    }

    /** Opens the chat through SfMessaging.initialize, fills the pre-chat form and shows the agent's reply. */
    private fun chat() {
        // Started first because its url is the service address handed to initialize; it is stopped
        // at the end of chat.
        val server = MessagingServer(deployment).start()
        val messaging = create(SfMessagingModule())
        // Arguments go in the order url, organization id, developer name, conversation id.
        messaging.js("initialize", server.url, deployment["organizationId"], deployment["developerName"], conversationId)
        // initialize starts an activity from the module's current activity, and Robolectric
        // records that intent. Building SFMessagingActivity with it runs its launch, which in turn
        // starts the chat activity.
        val launcher = Robolectric.buildActivity(SFMessagingActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The intent the launcher started is launched as a scenario so Compose can find its
        // screen; use closes the scenario when the block ends.
        ActivityScenario.launch<MessagingInappActivity>(shadowOf(launcher).nextStartedActivity).use {
            screen("chat screen", hasText(string(R.string.smi_pre_chat_submit_button)))
            // onNode needs exactly one match, so each key must appear in the label text of only
            // one text field.
            preChatAnswers.forEach { (label, answer) -> compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextInput(answer) }
            compose.onAllNodes(isToggleable()).onLast().performClick() // the terms and conditions come last
            compose.onNodeWithText(string(R.string.smi_pre_chat_submit_button)).performClick()
            screen("chat screen after the pre-chat form", hasContentDescription(string(R.string.smi_chat_feed_actions)))
            val agent = mapOf("subject" to "agent", "role" to "Agent") // joins, which brings the client menu, then replies
            // The agent is added through one ParticipantChanged entry whose entries list holds a
            // single add operation.
            server.postAgentEntry(conversationId, mapOf("entryType" to "ParticipantChanged", "entryPayload" to mapOf("entries" to listOf(mapOf("operation" to "add", "participant" to agent)))))
            val text = mapOf("messageType" to "StaticContentMessage", "id" to "m1", "staticContent" to mapOf("formatType" to "TextFormat", "text" to agentReply))
            server.postAgentEntry(conversationId, mapOf("entryType" to "Message", "entryPayload" to mapOf("abstractMessage" to text)))
            screen("chat screen after the agent's reply", hasText(agentReply))
            compose.onNode(hasContentDescription(string(R.string.smi_chat_feed_actions))).performClick()
            screen("options screen", hasText(clientMenuChoice))
            compose.onNodeWithText(clientMenuChoice).performClick()
            // Waits up to ten seconds for the feed's input hint to show again, so the menu is gone
            // before the next print.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(string(R.string.smi_feed_input_text))).fetchSemanticsNodes().isNotEmpty() }
            screen("chat screen after choosing from the client menu", hasText(clientMenuChoice))
            // Each file is stored on the server first; the id the server returns becomes the asset
            // id the message refers to.
            val attachments = agentFiles.map { (name, mimeType) ->
                val bytes = if (mimeType == "application/pdf") "%PDF-1.4\n%%EOF\n".toByteArray() else picture()
                mapOf("type" to if (mimeType == "application/pdf") "PdfAsset" else "ImageAsset", "id" to server.storeAgentFile(mimeType, bytes), "name" to name, "mimeType" to mimeType)
            }
            val files = mapOf("messageType" to "StaticContentMessage", "id" to "m2", "staticContent" to mapOf("formatType" to "AttachmentsFormat", "attachments" to attachments))
            server.postAgentEntry(conversationId, mapOf("entryType" to "Message", "entryPayload" to mapOf("abstractMessage" to files)))
            // Attachments are found as clickable nodes inside a scrollable list that carry no text
            // of their own, which keeps text buttons out.
            val attachment = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
            // Waits until there is one such node per agent file, three here.
            compose.waitUntil(10_000) { compose.onAllNodes(attachment).fetchSemanticsNodes().size == agentFiles.size }
            compose.onAllNodes(attachment)[0].performClick()
            // The viewer is recognised by a node with a horizontal scroll range, as a pager has.
            screen("attachment viewer", SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
            compose.onAllNodes(hasClickAction())[1].performClick() // download, between back to the message and share
            screen("attachment viewer after download", hasText(string(R.string.smi_image_saved_message)))
        }
        // Stopped only after the scenario has been closed.
        server.stop()
    }

    /** Prints the texts and descriptions the screen shows, top to bottom, once [shown] is there. */
    private fun screen(title: String, shown: SemanticsMatcher) {
        // Waits up to ten seconds for the matcher and throws if it never matches.
        compose.waitUntil(10_000) { compose.onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() }
        println("$title:")
        // Collects a node and all of its descendants, depth first.
        fun texts(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::texts)
        // Nodes from every root are sorted by their top edge, so lines come out top to bottom
        // whatever their tree order. Because sortedBy is stable, nodes with equal tops keep their
        // tree order.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap(::texts).sortedBy { it.boundsInRoot.top }.forEach { node ->
            val texts = node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
                node.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }
            // Nodes with neither text nor description are skipped; a node's texts and descriptions
            // share one line.
            if (texts.isNotEmpty()) println("  ${texts.joinToString(" ")}")
        }
    }

    /**
     * The matchers use the library's own resource strings, so they follow its wording.
     */
    private fun string(id: Int): String = application.getString(id)

    /**
     * A 64 by 64 solid blue PNG at quality 100, compressed in memory, used as the bytes of each
     * picture attachment.
     */
    private fun picture(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun create(module: Module): ModuleDefinitionData {
        // The app context's callback receives every event the module sends and prints its name and
        // the formatted bundle.
        module.appContext = AppContext(application, activity) { name, body -> println("event $name ${format(body)}") }
        // onCreate runs after the definition is built and before any function is called.
        return module.definition().also { println("module ${it.name} created"); it.onCreate() }
    }

    /**
     * Calls a function by name, then idles the main looper so work posted by the call has run
     * before the result is printed; string arguments print in quotes.
     */
    private fun ModuleDefinitionData.js(function: String, vararg args: Any?) {
        val result = call(function, *args)
        shadowOf(Looper.getMainLooper()).idle()
        println("$name.$function(${args.joinToString { if (it is String) "\"$it\"" else "$it" }}) -> $result")
    }

    private fun radio(action: String, extras: Intent.() -> Unit) {
        // Sent with a permission built from the package name, so only receivers registered for
        // that permission get it. Idling the looper delivers the broadcast before the next step.
        application.sendBroadcast(Intent(action).apply(extras), application.packageName + ".permission.PERMISSION_SEND_BROADCAST")
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Keys are sorted so the output is stable, nested bundles are formatted the same way, and a
     * null bundle prints null. Example: keys b=1 and a=x give {a=x, b=1}.
     */
    private fun format(bundle: Bundle?): String = bundle?.keySet()?.sorted()?.joinToString(", ", "{", "}") { key ->
        @Suppress("DEPRECATION") val value = bundle.get(key)
        "$key=${if (value is Bundle) format(value) else value}"
    } ?: "null"
}
