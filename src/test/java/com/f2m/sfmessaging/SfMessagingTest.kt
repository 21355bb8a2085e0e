/*
 * Drives the Expo module's initialize call and the SFMessagingActivity it starts under
 * Robolectric, on top of the chat screen helpers of ChatTest. Control passes along Intents: the
 * host activity's started intent builds a real SFMessagingActivity, and that activity's own
 * started intent is checked for its configuration and then opened as the chat screen. Other tests
 * cover a missing current activity, a missing organization id and the back button.
 */
package com.f2m.sfmessaging

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.salesforce.android.smi.ui.ChatTest
import com.salesforce.android.smi.ui.MessagingInappActivity
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.UIConfiguration
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The Expo module opens the chat screen through SFMessagingActivity; back on its empty stack closes it. */
class SfMessagingTest : ChatTest() {
    /**
     * Builds a new module for each call and gives it an AppContext over the given activity, which
     * may be null. It then calls the module definition's initialize function with the server URL,
     * organization id, developer name and conversation id as a string, and returns whatever that
     * function returns.
     */
    private fun initialize(currentActivity: Activity?): Any? = SfMessagingModule()
        .apply { appContext = AppContext(context, currentActivity) }
        .definition()
        .call("initialize", server.url, configuration.organizationId, configuration.developerName, conversationId.toString())

    @Test
    fun initializeOpensTheChatScreenWithTheConfiguration() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(true, initialize(host))
        // The intent the module started from the host is replayed into a real SFMessagingActivity,
        // so that activity's own start-up runs and starts the chat intent read on the next line.
        val messaging = Robolectric.buildActivity(SFMessagingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val toChat = shadowOf(messaging).nextStartedActivity

        assertEquals(configuration, toChat.getParcelableExtra(MessagingInappActivity.CONFIGURATION_ARG, UIConfiguration::class.java))
        open(toChat)
        await(hasText(string(R.string.smi_chat_feed_title)))
        await(hasContentDescription(string(R.string.smi_navigation_back)))
    }

    @Test
    fun initializeWithoutACurrentActivityReturnsFalse() {
        assertEquals(false, initialize(null))
    }

    @Test
    fun anIntentWithoutOrganizationIdOpensNothing() {
        // Every extra except organizationId is set, so the empty result below shows that the
        // missing organization id alone stops the launch.
        val intent = Intent(context, SFMessagingActivity::class.java)
            .putExtra("serviceAPI", server.url).putExtra("developerName", "dev").putExtra("conversationID", conversationId.toString())
        val messaging = Robolectric.buildActivity(SFMessagingActivity::class.java, intent).setup().get()
        assertNull(shadowOf(messaging).nextStartedActivity)
    }

    @Test
    fun backOnTheEmptyStackClosesTheChat() {
        open()
        lateinit var chat: Activity
        scenario.onActivity { chat = it }
        await(hasContentDescription(string(R.string.smi_navigation_back))).performClick()
        eventually { chat.isFinishing }
    }
}
