/*
 * Maps each chat feed destination onto a navigate or pop call on the shared NavHostController and
 * picks how much of the back stack to clear. The base class calls navigateHandler only after
 * debouncing and after skipping a destination whose path equals the current route. Start
 * destinations clear the whole graph. Chat screens and most pre-chat modes unwind to the chat feed
 * route. Any exception thrown while navigating falls back to a fully cleared start screen.
 */
package com.salesforce.android.smi.ui.internal.navigation

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.navigation.NavHostController
import androidx.navigation.navOptions
import java.util.logging.Level
import kotlinx.coroutines.CoroutineScope

internal class ChatNavigation(
    private val navController: NavHostController,
    coroutineScope: CoroutineScope,
    debounceInterval: Int,
) : AbstractNavigation(
    navController = navController,
    coroutineScope = coroutineScope,
    debounceInterval = debounceInterval,
) {
    /**
     * Runs after the base class has already recorded the current route as previousRoute, so a
     * failed attempt still changes previousRoute.
     */
    override fun navigateHandler(destination: ChatFeedDestination) {
        try {
            when (destination) {
                is ChatFeedDestination.PopBackStack -> navigatePopBackStack()
                is ChatFeedDestination.Start -> navigateStart()
                is ChatFeedDestination.PreChat -> navigatePreChat(destination)
                is ChatFeedDestination.AttachmentViewer,
                is ChatFeedDestination.Options,
                is ChatFeedDestination.ChatFeed,
                is ChatFeedDestination.Form,
                -> navigateChat(destination)
            }
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Failed to navigate to destination: ${e.message}")
            // Recovers from a bad route or argument by resetting the stack rather than leaving the
            // user on a half-navigated screen.
            navigateStart()
        }
    }

    private fun navigateStart(destination: ChatFeedDestination = ChatFeedDestination.Start()) {
        // Clear the whole back stack, including the graph root, before navigating to the destination
        navController.navigate(
            route = destination.toDestinationPath,
            navOptions = navOptionsPopToGraph(inclusive = true),
        )
    }

    private fun navigatePopBackStack() {
        // If there is no previous entry, the short-circuit skips popBackStack entirely. A false
        // return from popBackStack is treated the same way.
        if (navController.previousBackStackEntry == null || !navController.popBackStack()) {
            // Nothing to pop to, finish the hosting activity if there is one
            val activity = navController.context.getActivity()
            if (activity != null) {
                activity.finish()
                return
            }
            // Reached only when no activity is found in the context's wrapper chain.
            navigateStart()
        }
    }

    private fun navigatePreChat(destination: ChatFeedDestination) {
        val preChatMode = ChatFeedDestination.PreChat.PreChatMode.fromString(destination.argsValueMap["mode"] as String?)

        when (preChatMode) {
            // Pops everything above the graph root but keeps the root, unlike navigateStart, which
            // removes it too.
            ChatFeedDestination.PreChat.PreChatMode.ConversationStart -> {
                navController.navigate(
                    route = destination.toDestinationPath,
                    navOptions = navOptionsPopToGraph(inclusive = false),
                )
            }

            ChatFeedDestination.PreChat.PreChatMode.SessionStart,
            ChatFeedDestination.PreChat.PreChatMode.SubmissionReceipt,
            -> {
                // Keep the chat feed on the back stack beneath the pre-chat screen
                navController.navigate(
                    route = destination.toDestinationPath,
                    navOptions = navOptionsPopToChatFeed(),
                )
            }
        }
    }

    private fun navigateChat(destination: ChatFeedDestination) {
        navController.navigate(
            route = destination.toDestinationPath,
            navOptions = navOptionsPopToChatFeed(),
        )
    }

    private fun navOptionsPopToGraph(inclusive: Boolean = false) = navOptions {
        launchSingleTop = true
        restoreState = false
        // With inclusive set to true the root is removed as well, leaving the destination as the
        // only entry.
        popUpTo(navController.graph.id) {
            saveState = false
            this.inclusive = inclusive
        }
    }

    private fun navOptionsPopToChatFeed() = navOptions {
        launchSingleTop = true
        restoreState = false
        // Non-inclusive pop: screens above the chat feed are dropped, while the chat feed stays
        // beneath the new destination.
        popUpTo(ChatFeedDestination.ChatFeed().toDestinationPath) {
            saveState = false
            inclusive = false
        }
    }
}

// Walks the context wrappers to find the hosting activity, if any
internal fun Context.getActivity(): ComponentActivity? = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}
