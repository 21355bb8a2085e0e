/*
 * Checks that a configuration whose pre-chat fields are all hidden opens straight into the chat
 * with no form shown.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat

import androidx.compose.ui.test.hasText
import com.salesforce.android.smi.ui.ChatTest
import com.salesforce.android.smi.ui.R
import java.io.File
import messagingserver.MessagingServer
import org.junit.Assert.assertEquals
import org.junit.Test

/** A deployment whose pre-chat form has only hidden fields (src/test/resources). */
class HiddenPreChatTest : ChatTest(MessagingServer.readConfiguration(File("src/test/resources/hidden-prechat-configuration.json"))) {
    @Test
    fun noFormShowsAndTheConversationIsCreatedWithTheHiddenValues() {
        open()
        assertEquals(0, compose.onAllNodes(hasText(string(R.string.smi_pre_chat_title))).fetchSemanticsNodes().size)
        // The conversation is still created carrying exactly the two hidden values from the
        // configuration file.
        assertEquals(mapOf("AppVersion" to "2.4.1", "DeviceModel" to "Robolectric"), serverPreChatValues())
    }
}
