package com.salesforce.android.smi.ui.internal.navigation

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument

/**
 * The screens of the conversation and how to reach them. Every argument is an optional string
 * query parameter: [toRoutePath] is the pattern a destination is registered under, and
 * [toDestinationPath] the path with the given values; a null value is left out.
 */
sealed class ChatFeedDestination(private val route: String) {
    open val argsValueMap: Map<String, Any?> = emptyMap()

    val args: List<NamedNavArgument>
        get() = argsValueMap.keys.map { key ->
            navArgument(key) {
                type = NavType.StringType
                nullable = true
            }
        }

    val toRoutePath: String
        get() = path(argsValueMap.keys.associateWith { key -> "{$key}" })

    val toDestinationPath: String
        get() = path(argsValueMap.filterValues { it != null }.mapValues { (_, value) -> Uri.encode(value.toString()) })

    private fun path(arguments: Map<String, String>): String =
        if (arguments.isEmpty()) {
            route
        } else {
            arguments.entries.joinToString(separator = "&", prefix = "$route?") { (key, value) -> "$key=$value" }
        }

    object PopBackStack : ChatFeedDestination("popBackStack")

    /** The conversation's first screen: the chat feed, opened to no entry. */
    class Start : ChatFeedDestination(CHAT_FEED_ROUTE) {
        override val argsValueMap: Map<String, Any?> = ChatFeed().argsValueMap
    }

    class ChatFeed(entryId: String? = null) : ChatFeedDestination(CHAT_FEED_ROUTE) {
        override val argsValueMap: Map<String, Any?> = mapOf(ENTRY_ID to entryId)
    }

    class PreChat(mode: PreChatMode = PreChatMode.ConversationStart) : ChatFeedDestination("preChat") {
        override val argsValueMap: Map<String, Any?> = mapOf(MODE to mode.name)

        enum class PreChatMode {
            ConversationStart,
            SessionStart,
            SubmissionReceipt;

            companion object {
                /** A missing or unknown name gives ConversationStart. */
                fun fromString(value: String?): PreChatMode = entries.firstOrNull { it.name == value } ?: ConversationStart
            }
        }
    }

    class Options : ChatFeedDestination("options")

    class AttachmentViewer(attachmentId: String? = null) : ChatFeedDestination("attachmentViewer") {
        override val argsValueMap: Map<String, Any?> = mapOf(ATTACHMENT_ID to attachmentId)
    }

    class Form(entryId: String? = null) : ChatFeedDestination("form") {
        override val argsValueMap: Map<String, Any?> = mapOf(ENTRY_ID to entryId)
    }

    private companion object {
        const val CHAT_FEED_ROUTE = "chatFeed"
        const val ENTRY_ID = "entryId"
        const val MODE = "mode"
        const val ATTACHMENT_ID = "attachmentId"
    }
}
