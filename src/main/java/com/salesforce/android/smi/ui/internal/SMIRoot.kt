/*
 * Builds the root of the conversation UI. It creates one shared state object holding the nav
 * controller, a debounced navigation helper, the configuration, the context and the core client
 * factory. It then draws the navigation host inside the SDK theme.
 */
package com.salesforce.android.smi.ui.internal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController
import com.salesforce.android.smi.core.internal.InternalCoreClientFactory
import com.salesforce.android.smi.ui.UIConfiguration
import com.salesforce.android.smi.ui.internal.navigation.ChatNavigation
import com.salesforce.android.smi.ui.internal.navigation.NavigationHost
import com.salesforce.android.smi.ui.internal.theme.SMITheme

/**
 * Handed to ChatNavigation together with the nav controller and the composition's coroutine scope.
 */
private const val NAVIGATION_DEBOUNCE_MILLIS = 300

/**
 * The root of the conversation UI: one [SMIGlobalState] for [configuration], then the themed
 * navigation host.
 */
@Composable
internal fun SMIRoot(configuration: UIConfiguration) {
    val context = LocalContext.current
    val navController = rememberNavController()
    val coroutineScope = rememberCoroutineScope()
    // Keyed on configuration only: a new configuration builds a new state, and recompositions
    // reuse the old one. The nav controller and scope captured here are themselves remembered, so
    // they stay the same across recompositions.
    val globalState = remember(configuration) {
        SMIGlobalState(
            navController = navController,
            navigation = ChatNavigation(navController, coroutineScope, NAVIGATION_DEBOUNCE_MILLIS),
            configuration = configuration,
            context = context,
            coreClientFactory = InternalCoreClientFactory,
        )
    }
    SMITheme {
        NavigationHost(globalState)
    }
}
