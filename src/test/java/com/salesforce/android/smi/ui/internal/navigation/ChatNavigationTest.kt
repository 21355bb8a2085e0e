/*
 * Checks ChatNavigation against a NavHostController whose start is the chat feed, with the
 * pre-chat, options and form screens registered from their own route paths and arguments. Each
 * navigate call is followed by a short delay so that it takes effect. The test then reads the back
 * stack's routes and the current entry's string arguments.
 */
package com.salesforce.android.smi.ui.internal.navigation

import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination.PreChat.PreChatMode
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatNavigationTest {
    /**
     * Route path of the chat feed, the graph's start destination and the bottom of every expected
     * stack.
     */
    private val chatFeed = ChatFeedDestination.ChatFeed().toRoutePath

    @Test
    fun eachScreenOpensAboveTheChatFeedWithItsArgumentsAndBackReturnsToIt() = runBlocking {
        val registered = listOf(ChatFeedDestination.ChatFeed(), ChatFeedDestination.PreChat(), ChatFeedDestination.Options(), ChatFeedDestination.Form())
        val navController = NavHostController(ApplicationProvider.getApplicationContext()).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph(startDestination = chatFeed) {
                registered.forEach { composable(route = it.toRoutePath, arguments = it.args) { } }
            }
        }
        val navigation = ChatNavigation(navController, this, debounceInterval = 0)
        // go waits 20 ms after navigating, because the assertions read the back stack right
        // afterwards.
        val go: suspend (ChatFeedDestination) -> Unit = { navigation.navigate(it); delay(20) }
        val stack = { navController.currentBackStack.value.mapNotNull { it.destination.route } }
        val argument = { key: String -> navController.currentBackStackEntry?.arguments?.getString(key) }

        // The entry id holds a space and an ampersand, and must come back unchanged as the entryId
        // argument after passing through the route.
        go(ChatFeedDestination.Form("id 1&2"))
        assertEquals(listOf(chatFeed, ChatFeedDestination.Form().toRoutePath), stack())
        assertEquals("id 1&2", argument("entryId"))
        // Going to the chat feed with an entry id takes the form off the stack and leaves a single
        // chat feed entry carrying e1.
        go(ChatFeedDestination.ChatFeed("e1"))
        assertEquals(listOf(chatFeed), stack())
        assertEquals("e1", argument("entryId"))
        go(ChatFeedDestination.PreChat(PreChatMode.SessionStart))
        assertEquals(listOf(chatFeed, ChatFeedDestination.PreChat().toRoutePath), stack())
        assertEquals(PreChatMode.SessionStart, PreChatMode.fromString(argument("mode")))
        // Back returns to the chat feed beneath, opened to the same entry.
        go(ChatFeedDestination.PopBackStack)
        assertEquals(listOf(chatFeed), stack())
        assertEquals("e1", argument("entryId"))
        // Start also leaves one chat feed entry, but with no entryId argument.
        go(ChatFeedDestination.Start())
        assertEquals(listOf(chatFeed), stack())
        assertNull(argument("entryId"))
    }
}
