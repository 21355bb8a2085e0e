/*
 * Builds the chat UI's navigation graph on the nav controller held by the global state, mapping
 * each destination's route path and arguments to its screen. One ChatFeedViewModel is obtained
 * here, scoped to the nearest ViewModelStoreOwner, and passed to all five screens, so they share
 * its state. A listener hides the soft keyboard on every destination change and is removed when
 * this composable leaves composition. All screens except the chat feed slide in from and out to
 * the right, using the global animation duration.
 */
package com.salesforce.android.smi.ui.internal.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.salesforce.android.smi.ui.internal.SMIGlobalState
import com.salesforce.android.smi.ui.internal.animation.Animations
import com.salesforce.android.smi.ui.internal.screens.attachmentViewer.AttachmentViewerRoute
import com.salesforce.android.smi.ui.internal.screens.chatfeed.ChatFeedRoute
import com.salesforce.android.smi.ui.internal.screens.chatfeed.ChatFeedViewModel
import com.salesforce.android.smi.ui.internal.screens.form.FormMessageRoute
import com.salesforce.android.smi.ui.internal.screens.options.ConversationOptionsRoute
import com.salesforce.android.smi.ui.internal.screens.prechat.PreChatRoute

@Composable
internal fun NavigationHost(globalState: SMIGlobalState, startDestination: ChatFeedDestination = ChatFeedDestination.ChatFeed()) {
    val navController = globalState.navController
    val animDuration = globalState.animationDuration
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on both controllers, so if either changes, the old listener is removed before a new
    // one is added. Without onDispose, a listener holding a stale keyboard controller would stay
    // attached.
    DisposableEffect(navController, keyboardController) {
        val listener = NavController.OnDestinationChangedListener { _, _, _ -> keyboardController?.hide() }
        navController.addOnDestinationChangedListener(listener)
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }

    // The factory ignores modelClass and always builds a ChatFeedViewModel with the global state.
    // The unchecked cast holds only because the factory is requested for ChatFeedViewModel alone,
    // below.
    val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ChatFeedViewModel(globalState = globalState) as T
        }
    }
    // Fails at once when the composition provides no store owner, since the view model needs a
    // store to live in.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current ?: error(
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    )
    // Reuses the owner's default creation extras when it offers them, otherwise passes empty
    // extras.
    val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // Returns the instance already in the owner's store on later recompositions, so the factory
    // runs only on the first request.
    val chatFeedViewModel = viewModel<ChatFeedViewModel>(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = factory,
        extras = extras
    )

    // The start route must match one of the routes registered below; by default it is the chat
    // feed.
    NavHost(navController = navController, startDestination = startDestination.toRoutePath) {
        // No transitions are given here, so the chat feed uses the NavHost defaults.
        composable(route = ChatFeedDestination.ChatFeed().toRoutePath, arguments = ChatFeedDestination.ChatFeed().args) { backStackEntry ->
            keyboardController?.hide()
            ChatFeedRoute(backStackEntry, globalState, chatFeedViewModel)
        }

        composable(route = ChatFeedDestination.PreChat().toRoutePath,
            arguments = ChatFeedDestination.PreChat().args,
            enterTransition = { Animations.enterFromRight(animDuration) },
            exitTransition = { Animations.exitToRight(animDuration) }) { backStackEntry ->
            keyboardController?.hide()
            // Reads the string argument named mode, which is null when absent, and converts it to
            // a pre-chat mode.
            val mode = ChatFeedDestination.PreChat.PreChatMode.fromString(backStackEntry.arguments?.getString("mode"))
            PreChatRoute(globalState, mode, chatFeedViewModel)
        }

        // No arguments are declared, so this route carries none.
        composable(route = ChatFeedDestination.Options().toRoutePath,
            enterTransition = { Animations.enterFromRight(animDuration) },
            exitTransition = { Animations.exitToRight(animDuration) }) {
            ConversationOptionsRoute(globalState, chatFeedViewModel)
        }

        // On this screen the keyboard is hidden only by the destination-change listener.
        composable(route = ChatFeedDestination.AttachmentViewer().toRoutePath,
            arguments = ChatFeedDestination.AttachmentViewer().args,
            enterTransition = { Animations.enterFromRight(animDuration) },
            exitTransition = { Animations.exitToRight(animDuration) }) { backStackEntry ->
            AttachmentViewerRoute(backStackEntry, globalState, chatFeedViewModel)
        }

        composable(route = ChatFeedDestination.Form().toRoutePath,
            arguments = ChatFeedDestination.Form().args,
            enterTransition = { Animations.enterFromRight(animDuration) },
            exitTransition = { Animations.exitToRight(animDuration) }) { backStackEntry ->
            keyboardController?.hide()

            FormMessageRoute(backStackEntry, globalState, chatFeedViewModel)
        }
    }
}
